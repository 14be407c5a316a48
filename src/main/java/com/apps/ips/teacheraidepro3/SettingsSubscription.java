/*
 * Shows a subscription screen and runs the monthly purchase and restore flow against one of three
 * stores, chosen by the "market" extra: RevenueCat for "Google", Amazon's in-app purchasing
 * service for "Amazon", and the Samsung IAP helper for "SS". onCreate builds the whole view tree
 * in code and starts the Google or Samsung price lookup; Amazon's price comes from the product
 * request sent in onStart and returns through the PurchasingListener callbacks. Tapping the price
 * box buys and the refresh button restores. Amazon and Samsung results handled here set premium in
 * GlobalVar, store the next license-check day in the UserDB preferences and replace the price box
 * with the active text.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.revenuecat.purchases.BillingFeature;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.samsung.android.sdk.iap.lib.activity.CheckPackageActivity;
import com.samsung.android.sdk.iap.lib.activity.PaymentActivity;

import iaphelper.IapError;
import iaphelper.OwnedProduct;
import iaphelper.PackageCheck;
import iaphelper.ProductDetails;
import iaphelper.ProductRequest;
import iaphelper.SamsungIapHelper;
import iaplistener.ActivityCallback;
import iaplistener.PaymentListener;
import iaplistener.ProductDetailsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingsSubscription extends AppCompatActivity  implements PurchasingListener, PaymentListener, ProductDetailsListener, ActivityCallback
{
    /**
     * unit is the base spacing in pixels, scale*5, so a scale of 2 gives 10 px; most paddings are
     * multiples of it.
     */
    public int screenWidthDp,screenWidth,textSizeSp,unit;
    public float scale;
    public ScrollView scrollView;
    public String deviceType,market;
    public boolean darkMode=false;
    public TextView activeText,priceText,refreshButton;
    public LinearLayout priceBox;
    public com.revenuecat.purchases.Package subscriptionPackage;
    /**
     * nextLicenseCheckDay counts whole days since the epoch, not milliseconds; trialDays is added
     * on top when a valid purchase is seen.
     */
    public int nextLicenseCheckDay,trialDays=5;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Only Amazon receipts are checked against premiumSku; the Amazon price request and purchase
     * use amazonSku instead.
     */
    public String premiumSku = "com.apps.ips.teacheraidepro3.premiumfeatures";
    //For AMAZON: Begin
    public String amazonSku="teacheraidepro3.premiumfeatures.monthly1";
    //For AMAZON: End


    //For SAMSUNG: Begin
    public SamsungIapHelper samsungHelper = null;
    /**
     * An owned Samsung item counts as premium if it matches either samsungSku1 or samsungSku2, but
     * both the price query and the purchase request use samsungSku2 only.
     */
    public String samsungSku1 ="tapro3.monthly.subscription1";
    public String samsungSku2 ="tapro3.monthly.subscription2";
    /**
     * Sent Base64-encoded with each Samsung payment and compared against passThroughParam on owned
     * items during a restore; payments over 255 bytes are refused before the payment screen opens.
     */
    public String passThroughParam ="TEMP_PASS_THROUGH";
    //For SAMSUNG: End

    public boolean isPremium=false;

    /**
     * Used for every error the screen shows: no network, billing not supported, or restore
     * unavailable. The dismiss button only closes the dialog.
     */
    public void showAlert(String title, String message) {
        // show a dialog with the given message.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
            }
        });
        alertBuilder.show();
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Everything below relies on the launching Intent carrying scale, deviceType, market and
        // darkMode extras; without them getExtras or the later equals calls would throw.
        super.onCreate(savedInstanceState);

        // Premium state lives in the Application object and is copied into isPremium here and
        // again in onStart.
        GlobalVar globalVar = ((GlobalVar) getApplicationContext());
        isPremium=globalVar.premium;

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        SharedPreferences pref2=getSharedPreferences("UserDB",0);
        prefsEditor=pref2.edit();

        Bundle extras = getIntent().getExtras();
        scale=extras.getFloat("scale");
        deviceType=extras.getString("deviceType");
        market=extras.getString("market");
        darkMode=extras.getBoolean("darkMode");
        // The theme is chosen from the darkMode extra, after super.onCreate but before any view is
        // built or setContentView is called.
        if(darkMode) setTheme(R.style.AppThemeDark); else setTheme(R.style.AppTheme);
        unit=(int) (scale*5);
        textSizeSp=16;
        // Only devices reported as "ltablet" or "mtablet" may rotate; all other device types are
        // locked to portrait.
        if((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet")))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenWidthDp=(int) (screenWidth/scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) mainLayout.setBackgroundColor(Color.BLACK); else mainLayout.setBackgroundColor(Color.rgb(250,250,250));

        scrollView=new ScrollView(this);
        LinearLayout scrollLayout=new LinearLayout(this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setGravity(Gravity.CENTER);
        scrollLayout.setClipToPadding(false);
        // On wide screens the content is held to 450 dp and centred. For example scale 2 and a
        // 1600 px screen give screenWidthDp 800, contentWidth 900 and 350 px padding on each side;
        // narrower screens get a fixed padding of unit*4.
        if(screenWidthDp>600) {
            int contentWidth=(int) (450*scale),horizontalPadding=(screenWidth-contentWidth)/2;
            scrollLayout.setPadding(horizontalPadding,unit,horizontalPadding,unit);
        }
        else scrollLayout.setPadding(unit*4,0,unit*4,0);


        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        // getDrawable returns a shared instance, so the color filter below tints the arrow for
        // this toolbar to white in dark mode or dark gray in light mode.
        Drawable upArrow=getDrawable(R.drawable.vector_arrow_back);
        if(darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.Subscription));
        mainLayout.addView(toolbar);
        // In light mode the light-status-bar flag gives dark icons on the light toolbar color;
        // dark mode keeps the current flags and uses a black status bar.
        if(!darkMode) {
            int flags1 = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags1);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }
        else
        {
            int flags1 = getWindow().getDecorView().getSystemUiVisibility() ;
            getWindow().getDecorView().setSystemUiVisibility(flags1);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView explanation1=new TextView(this);
        explanation1.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeSp);
        if(darkMode)
            explanation1.setTextColor(Color.rgb(220,220,220));
        else
            explanation1.setTextColor(Color.rgb(60,60,60));
        explanation1.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Only the Google, SS and Amazon markets get explanation text; any other market leaves it
        // empty.
        if(market.equals("Google") || market.equals("SS"))
            explanation1.setText(getString(R.string.SubscriptionExplanation));
        else if (market.equals("Amazon"))
            explanation1.setText(getString(R.string.SubscriptionExplanationAmazon));
        explanation1.setPadding(unit*3,unit*2,unit*3,unit*4);

        TextView freeTrailMessage=new TextView(this);
        freeTrailMessage.setText("   "+getString(R.string.FreeTrial)+"   ");
        freeTrailMessage.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        freeTrailMessage.setTextColor(Color.WHITE);
        freeTrailMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeSp-1);
        freeTrailMessage.setBackgroundResource(R.drawable.background_with_corners);
        if(darkMode)
        {
            // Masking with 0xFFFFFF drops the alpha byte, so parseColor returns a fully opaque
            // version of the color; for example 0x80336699 becomes "#336699", which parses to
            // 0xFF336699, and MULTIPLY tints the rounded background with it.
            String hexColor = String.format("#%06X", (0xFFFFFF &getColor(R.color.ToolBarColorDark)));
            freeTrailMessage.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
        }
        else {
            String hexColor = String.format("#%06X", (0xFFFFFF & getColor(R.color.ToolBarColor)));
            freeTrailMessage.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
        }

        LinearLayout frameEmpty=new LinearLayout(this);
        frameEmpty.setOrientation(LinearLayout.HORIZONTAL);
        frameEmpty.setGravity(Gravity.CENTER);
        frameEmpty.setPadding(0,unit,0,unit*2);
        frameEmpty.setClipToPadding(false);

        LinearLayout activeLayout=new LinearLayout(this);
        activeLayout.setOrientation(LinearLayout.VERTICAL);
        activeLayout.setGravity(Gravity.CENTER_VERTICAL);
        activeLayout.setPadding(unit*3,unit*2,unit*1,unit*1);
        activeText=new TextView(this);
        activeText.setText(getString(R.string.ActiveText));
        activeText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeSp+2);
        activeText.setPadding(unit*4, 0,0,0);
        activeText.setTextColor(getColor(R.color.PColor));
        // Hidden at first; onStart and the purchase handlers show it when premium is active.
        activeText.setVisibility(View.GONE);
        activeLayout.addView(activeText);


        priceBox = new LinearLayout(this);
        priceBox.setOrientation(LinearLayout.VERTICAL);
        priceBox.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        priceBox.setGravity(Gravity.CENTER);
        priceBox.setPadding(unit*5,unit,unit*5,unit);
        LinearLayout.LayoutParams priceBoxParam=new LinearLayout.LayoutParams((int)(scale*150),(int)(scale*130));
        priceBox.setLayoutParams(priceBoxParam);
        priceBox.setElevation(5);
        // The whole price box is the buy button. Nothing starts without a connection, and the
        // store is chosen by market.
        priceBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isOnline()) {
                    if(market.equals("Google"))
                    {
                        // RevenueCat first checks that subscription billing is available; only
                        // then does it buy subscriptionPackage, which is set once the offerings
                        // callback in onCreate has arrived.
                        Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS) , new Callback() {
                            @Override
                            public void onReceived(Object canMakePayments) {
                                if((boolean) canMakePayments) {
                                    Purchases.getSharedInstance().purchasePackage(SettingsSubscription.this, subscriptionPackage, new PremiumPurchaseListener(SettingsSubscription.this));
                                }
                                else {
                                    showAlert(getString(R.string.Alert),getString(R.string.InAppNotSupported));
                                }
                            }
                        });
                    }
                    else if(market.equals("Amazon"))
                    {
                        // The Amazon result arrives later in onPurchaseResponse through the
                        // listener registered in onCreate.
                        PurchasingService.purchase(amazonSku);
                        Log.e("TAPRO33","purchase Amazon");
                    }
                    else
                    {
                        // Any market other than Google or Amazon takes this Samsung path, which
                        // uses the samsungHelper created in onCreate only when market is "SS".
                        SamsungIapHelper helper = samsungHelper;
                        String itemId=samsungSku2;
                        String passThroughParam=SettingsSubscription.this.passThroughParam;
                        try {
                            // The limit is checked in bytes of the platform default charset. The
                            // thrown exception falls to the generic catch below and is only
                            // printed, so the user sees no message.
                            if (passThroughParam != null && passThroughParam.getBytes().length > 255) {
                                throw new Exception("PassThroughParam length exceeded (MAX 255)");
                            } else {
                                // beginRequest is called before the listener is set and the
                                // payment screen starts; a BusyException from the helper is caught
                                // below and only printed.
                                helper.beginRequest();
                                helper.paymentListener = SettingsSubscription.this;
                                Intent intent = new Intent(helper.context, PaymentActivity.class);
                                intent.putExtra("ItemId", itemId);
                                // Flag 0 is Base64.DEFAULT. A null parameter sends an empty string
                                // instead of being encoded.
                                intent.putExtra("PassThroughParam", (passThroughParam != null) ? Base64.encodeToString(passThroughParam.getBytes(), 0) : "");
                                intent.putExtra("ShowSuccessDialog", true);
                                intent.putExtra("ShowErrorDialog", true);
                                intent.putExtra("OperationMode", helper.operationMode);
                                Log.d("e", "startPayment: " + helper.operationMode);
                                // NEW_TASK is set because the activity is started from the
                                // helper's stored context, not from this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                helper.context.startActivity(intent);
                            }
                        } catch (SamsungIapHelper.BusyException e) {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                else
                {
                    showAlert(getString(R.string.Alert),getString(R.string.DeviceNeedsInternet));
                }
            }
        });
        TextView mText=new TextView(this);
        mText.setTextSize(22);
        mText.setTextColor(getColor(R.color.colorPrimary));
        if(darkMode)
            mText.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            mText.setTextColor(getColor(R.color.ToolBarColor));
        mText.setText(getString(R.string.Monthly));
        mText.setGravity(Gravity.CENTER);

        priceText=new TextView(this);
        priceText.setTextSize(24);
        priceText.setTextColor(Color.BLACK);
        priceText.setGravity(Gravity.CENTER);

        TextView perMonthText=new TextView(this);
        perMonthText.setTextSize(12);
        perMonthText.setTextColor(Color.BLACK);
        perMonthText.setText(getString(R.string.PerMonth).toUpperCase());
        perMonthText.setGravity(Gravity.CENTER);

        TextView dash=new TextView(this);
        dash.setTextSize(14);
        dash.setTextColor(Color.BLACK);
        dash.setText("__________");
        dash.setGravity(Gravity.CENTER);

        TextView spaceText=new TextView(this);
        spaceText.setTextSize(12);
        spaceText.setTextColor(Color.BLACK);
        spaceText.setGravity(Gravity.CENTER);

        priceBox.addView(mText);
        priceBox.addView(priceText);
        priceBox.addView(perMonthText);

        frameEmpty.addView(priceBox);


        if(market.equals("Google"))
        {
            // Runs only for Google. Once the current offering arrives, the first available package
            // becomes subscriptionPackage and a value read from its product is shown in priceText.
            // The list needs at least one package, and a null current offering leaves the price
            // blank.
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                @Override
                public void onReceived(@NonNull Offerings offerings) {
                    if(offerings.getCurrent()!=null) {
                        List<com.revenuecat.purchases.Package> packageList=offerings.getCurrent().getAvailablePackages();
                        subscriptionPackage=packageList.get(0);
                        String skuPrice=subscriptionPackage.getProduct().a();
                        priceText.setText(skuPrice);
                    }
                }
                @Override
                public void onError(@NonNull PurchasesError error) {
                    Log.e("TAPRO33",error.toString());
                }
            });
        }
        else if(market.equals("Amazon"))
        {
            // Registers this activity for all Amazon callbacks. The price, user data and purchase
            // updates are requested later in onStart and onResume, whose responses come through
            // this listener.
            PurchasingService.registerListener(this, this);

        }
        else if(market.equals("SS"))
        {
            // The Samsung price lookup queues a ProductRequest for samsungSku2 on the shared
            // helper; the result comes back in onGetProducts. itemIds is set through the class, so
            // it applies to every ProductRequest.
            samsungHelper = SamsungIapHelper.getInstance(this);
            samsungHelper.setMode(2);
            SamsungIapHelper helper = samsungHelper;
            String itemId=samsungSku2;
            try {
                ProductRequest productRequest = new ProductRequest(SamsungIapHelper.instance, helper.context, this);
                ProductRequest.itemIds = itemId;
                helper.pendingRequests.add(productRequest);
                helper.beginRequest();
                // A status of 0 lets the queued request run at once; any other status opens
                // CheckPackageActivity with that status as DialogType, and the request stays
                // pending.
                int checkPackageInstallStatus = PackageCheck.check(helper.context);
                if (checkPackageInstallStatus == 0) {
                    helper.runPendingRequests();
                } else {
                    Intent intent = new Intent(helper.context, CheckPackageActivity.class);
                    intent.putExtra("DialogType", checkPackageInstallStatus);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    helper.context.startActivity(intent);
                }
            } catch (SamsungIapHelper.BusyException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        TextView manageText=new TextView(this);
        manageText.setText((""+getString(R.string.Manage)).toUpperCase(Locale.getDefault()));
        manageText.setTextSize((TypedValue.COMPLEX_UNIT_SP),17);
        manageText.setTypeface(null,Typeface.BOLD);
        if(darkMode)
            manageText.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            manageText.setTextColor(getColor(R.color.ToolBarColor));
        manageText.setPadding(unit*3,unit*2,unit*3,unit*2);
        manageText.setBackgroundResource(outValue.resourceId);
        // Opens the store's own subscription management page for Google or Amazon; for any other
        // market the tap does nothing, and for SS the button is not added at all.
        manageText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (market.equals("Google")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.teacheraidpro3"));
                    startActivity(browserIntent);
                }
                if (market.equals("Amazon"))
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/library/subscriptions"));
                    startActivity(browserIntent);
                }
            }
        });


        LinearLayout restoreLayout=new LinearLayout(this);
        restoreLayout.setOrientation(LinearLayout.VERTICAL);
        restoreLayout.setPadding(unit,unit*2,unit,unit*2);

        TextView restoreExplanation = new TextView(this);
        restoreExplanation.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        restoreExplanation.setText(getString(R.string.RestoreSubscriptionExplanation));
        restoreExplanation.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        if(darkMode)
            restoreExplanation.setTextColor(Color.rgb(230,230,230));
        else
            restoreExplanation.setTextColor(Color.rgb(30,30,30));
        restoreExplanation.setPadding(unit*3,unit*2,unit*3,unit*4);

        refreshButton=new TextView(this);
        refreshButton.setText(getString(R.string.Refresh));
        refreshButton.setTextSize((TypedValue.COMPLEX_UNIT_SP),17);
        refreshButton.setTypeface(null,Typeface.BOLD);
        if(darkMode)
            refreshButton.setTextColor(getColor(R.color.ToolBarColorDark));
        else
            refreshButton.setTextColor(getColor(R.color.ToolBarColor));
        refreshButton.setPadding(unit*3,unit*2,unit*3,unit*2);
        refreshButton.setBackgroundResource(outValue.resourceId);

        // Restore path per market: RevenueCat restorePurchases after the billing check, Amazon
        // purchase updates handled in onPurchaseUpdatesResponse, or Samsung owned items handled in
        // onGetOwnedProducts. Any other market does nothing.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isOnline()) {
                    if(market.equals("Google")) {
                        Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS) , new Callback() {
                            @Override
                            public void onReceived(Object canMakePayments) {
                                if((boolean) canMakePayments) {
                                    Purchases.getSharedInstance().restorePurchases(new RestoreSubscriptionListener(SettingsSubscription.this));
                                }
                                else {
                                    showAlert(getString(R.string.Alert), getString(R.string.GoogleAccountPurchaseNotAvailable));
                                }
                            }
                        });
                    }
                    else if(market.equals("Amazon"))
                    {
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    else if(market.equals("SS"))
                    {
                        samsungHelper.queryOwnedItems("all", SettingsSubscription.this);
                    }
                }
                else
                {
                    showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                }
            }
        });

        restoreLayout.addView(restoreExplanation);

        LinearLayout priceFrame=new LinearLayout(this);
        priceFrame.setGravity(Gravity.CENTER);
        priceFrame.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParamPrice=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        priceFrame.setLayoutParams(layoutParamPrice);
        priceFrame.addView(frameEmpty);


        LinearLayout buttonLayout=new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        // The manage button is left out for the SS market because its click handler only covers
        // Google and Amazon.
        if(!market.equals("SS"))
            buttonLayout.addView(manageText);
        buttonLayout.addView(refreshButton);

        LinearLayout priceCenter=new LinearLayout(this);
        priceCenter.setOrientation(LinearLayout.VERTICAL);
        priceCenter.setPadding(0,unit*4,0,0);
        priceCenter.addView(priceFrame);
        priceCenter.addView(activeLayout);
        priceCenter.addView(buttonLayout);

        scrollLayout.addView(explanation1);
        scrollLayout.addView(priceCenter);


        scrollView.addView(scrollLayout);
        mainLayout.addView(scrollView);

        setContentView(mainLayout);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to the one that launched it.
        if (id==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Returns true only when there is an active network that reports itself connected; with no
     * active network getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    //For AMAZON: Begin
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume for Amazon. getPurchaseUpdates(false) asks for changes since the
        // last sync rather than the full history, so receipts bought elsewhere are picked up when
        // the user comes back.
        if(market.equals("Amazon"))
        {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // isPremium is read again here, so premium granted elsewhere in the app shows on each
        // start.
        GlobalVar globalVar = ((GlobalVar) getApplicationContext());
        isPremium=globalVar.premium;
        // The Amazon price request is sent on each start; onProductDataResponse fills priceText
        // when it returns.
        if(market.equals("Amazon"))
        {
            final Set<String> skus = new HashSet<String>();
            skus.add(amazonSku);
            PurchasingService.getProductData(skus);
            Log.v("TeacherAideAmazon", "Validating SKUs with Amazon");
        }
        // When premium is active, the active text replaces the price box, and the refresh button
        // stays invisible but keeps its space; otherwise the active text is invisible but still
        // takes up room.
        if (isPremium)
        {
            activeText.setVisibility(View.VISIBLE);
            priceBox.setVisibility(View.GONE);
            refreshButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            activeText.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("TeacherAideAmazon", "onProductDataResponse: RequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                final Map<String, Product> productData = response.getProductData();
                Log.d("TeacherAideAmazon", "onProductDataResponse: " + productData.toString());
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d("TeacherAideAmazon", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                // The price is shown only if the response holds amazonSku, as the store's price
                // string followed by "/" and the month label. Failed or unsupported requests only
                // log.
                if (productData.containsKey(amazonSku)) {
                    priceText.setText(productData.get(amazonSku).getPrice()+"/"+getString(R.string.Month));
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAideAmazon", "onProductDataResponse: failed, should retry request");
                break;
        }
    }
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:

                Log.d("TeacherAideAmazon", "successful purchase updates" + response.toString());
                // Each receipt in this page goes through handleSubscriptionReceipt. When hasMore
                // is true, the next page is requested with the same call, so the callback can run
                // several times for one refresh.
                for (final Receipt receipt : response.getReceipts()) {
                    Log.d("TeacherAideAmazon", "receipt: "+receipt.toString());
                    response.getRequestId().toString();
                    handleSubscriptionReceipt(receipt, response.getUserData());
                }
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:

                Log.d("TeacherAideAmazon", "not supported purchase updates");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("TeacherAideAmazon", "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");
        final Receipt receipt = response.getReceipt();

        // Successful and already-purchased responses both go through handleSubscriptionReceipt, so
        // buying an owned subscription still unlocks premium. The other statuses change nothing
        // and show no message.
        switch (status) {
            case SUCCESSFUL:

                response.getRequestId().toString();
                handleSubscriptionReceipt(receipt, response.getUserData());

                break;
            case ALREADY_PURCHASED:

                response.getRequestId().toString();
                handleSubscriptionReceipt(receipt, response.getUserData());
                break;
            case NOT_SUPPORTED:

                break;
            case INVALID_SKU:

                break;
            case FAILED:

                break;
        }
    }
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        // The user id and marketplace are only logged and are not stored.
        switch (status) {
            case SUCCESSFUL:
                Log.d("TeacherAideAmazon", "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;

            case FAILED:
            case NOT_SUPPORTED:

                break;
        }

    }
    /**
     * Only SUBSCRIPTION receipts are handled. A cancelled receipt is logged but does not clear
     * premium, and a receipt grants premium only when its SKU equals premiumSku.
     */
    public void handleSubscriptionReceipt(final Receipt receipt, final UserData userdata) {
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                Log.d("TeacherAideAmazon", "handle subscription receipt: ");
                try {
                    if (receipt.isCanceled()) {
                        Log.d("TeacherAideAmazon", "receipt is cancelled" + receipt.getCancelDate());
                    }
                    else {
                        if (receipt.getSku().equals(premiumSku)) {
                            // Whole days since the epoch plus trialDays. For example
                            // 1,700,000,000,000 ms divided by 86,400,000 is 19675 after integer
                            // division, and adding 5 gives 19680.
                            this.nextLicenseCheckDay= (int) ((System.currentTimeMillis()/(1000 * 60 * 60 * 24))+trialDays);
                            prefsEditor.putInt("nextLicenseCheckInDays",nextLicenseCheckDay);
                            prefsEditor.commit();
                            Log.d("TeacherAideAmazon", "Subscription is valid");
                            // Reports the receipt as fulfilled to the Amazon service, and then
                            // switches the UI and GlobalVar to premium.
                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            activeText.setVisibility(View.VISIBLE);
                            priceBox.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.INVISIBLE);
                            GlobalVar globalVar = ((GlobalVar) getApplicationContext());
                            globalVar.setPremium(true);
                            isPremium=true;
                        }
                    }

                } catch (Throwable e) {
                }
                break;
            default:
                break;
        }
    }
    //For AMAZON: End

    //For Samsung Galaxy Store Begin
    @Override
    public void onGetOwnedProducts(IapError errorResult, ArrayList<OwnedProduct> list) {
        // errorResult is not checked; every owned product in the list is scanned. An item grants
        // premium when its id matches either Samsung SKU and its passThroughParam equals the
        // field's value.
        Iterator<OwnedProduct> purchases = list.iterator();
        while(purchases.hasNext())
        {
            final OwnedProduct purchase = purchases.next();
            if(purchase.itemId.equals(samsungSku1) || purchase.itemId.equals(samsungSku2))
                if(purchase.passThroughParam.equals(passThroughParam))
                {
                    GlobalVar globalVar = ((GlobalVar) getApplicationContext());
                    globalVar.setPremium(true);
                    isPremium=true;
                    // Uses the same days-since-epoch plus trialDays rule as the Amazon path and
                    // stores it under the same preference key.
                    this.nextLicenseCheckDay= (int) ((System.currentTimeMillis()/(1000 * 60 * 60 * 24))+trialDays);
                    activeText.setVisibility(View.VISIBLE);
                    priceBox.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.INVISIBLE);

                    prefsEditor.putInt("nextLicenseCheckInDays",nextLicenseCheckDay);
                    prefsEditor.commit();
                }
        }
    }

    public void onGetProducts(IapError errorResult, ArrayList<ProductDetails> list) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int i) {
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Prices are shown only when errorResult is non-null with code 0. Each product overwrites
        // priceText, so with several products the last one in the list wins.
        if (errorResult != null && errorResult.code == 0) {
            Iterator<ProductDetails> iterator = list.iterator();
            while (iterator.hasNext()) {
                ProductDetails skuInfo = iterator.next();
                priceText.setText(skuInfo.price+"/"+getString(R.string.Month));
            }
        }
    }
    //FOR SAMSUNG: End

}
