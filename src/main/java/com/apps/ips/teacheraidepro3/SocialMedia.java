/*
 * Shows a scrolling list of five cards, each linking to an outside page or document through a view
 * intent. onCreate reads the theme and device type from the intent extras and builds the toolbar
 * and scroll container. A loop then builds the five card view trees, and listeners, icons and
 * texts are attached by index. The screen width in dp decides between one column and two. Devices
 * whose type is not "ltablet" or "mtablet" are locked to portrait.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.LayoutSizer;

public class SocialMedia extends AppCompatActivity {
public boolean darkMode=false;
/**
 * Must be present in the extras, since it is compared with equals in onCreate.
 */
public String deviceType;
public float density;
public int paddingPx;
/**
 * Screen width in dp; it alone picks one or two columns.
 */
public int dpWidth;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TypedValue outValue = new TypedValue();
    // Resolves the borderless ripple drawable that becomes each card row's background.
    getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
Bundle extras = getIntent().getExtras();
    String market = extras.getString("market");
    deviceType = extras.getString("deviceType");
darkMode=extras.getBoolean("darkMode");
if (darkMode)
{
setTheme(R.style.AppThemeDark);
}
else
{
setTheme(R.style.AppTheme);
}

   density= getResources().getDisplayMetrics().density;
   // Five dp in px, e.g. 10 px at density 2.
   paddingPx = (int)(5.0f*density);
    if (!deviceType.equals("ltablet")&&!deviceType.equals("mtablet")) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    Point size=new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    // For example, 1080 px at density 2.625 is 411 dp, which gives the single-column layout.
    dpWidth = (int)(size.x/density);
    ScrollView scrollView=new ScrollView(this);
scrollView.setScrollbarFadingEnabled(false);
    LinearLayout scrollViewLinearLayout=new LinearLayout(this);
    scrollViewLinearLayout.setOrientation(LinearLayout.VERTICAL);
    scrollViewLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
scrollViewLinearLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
// With clipping off, card shadows can draw into the padding instead of being cut off.
scrollViewLinearLayout.setClipToPadding( false);

    LinearLayout layout=new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);

if (darkMode)
        {
            layout.setBackgroundColor(Color.BLACK);
        }
        else
        {
            layout.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }

    Toolbar toolbar = new Toolbar(this);
    setSupportActionBar(toolbar);
        Drawable icon= getDrawable(R.drawable.vector_arrow_back);

if (darkMode) {
        toolbar.setBackgroundColor(Color.BLACK);
    toolbar.setTitleTextColor(Color.WHITE);
    // MULTIPLY tints the white arrow to the title color.
    icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
}
else
{
        toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
    toolbar.setTitleTextColor(Color.DKGRAY);
    icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
}

    ActionBar ab=getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);
    ab.setHomeAsUpIndicator(icon);

    ab.setTitle(getString(R.string.SocialMedia));
    layout.addView(toolbar);

    if (!darkMode)
    {
        int a = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(a);
        getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
    }
    else {
        int a = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(a);
        getWindow().setStatusBarColor(Color.BLACK);
    }
    
    scrollView.addView(scrollViewLinearLayout);
    layout.addView(scrollView);
    
    // Only indexes 0 to 4 are built and used. Adding a card means raising the loop bound and both
    // layout branches together.
    LinearLayout[] linkButtons = new LinearLayout[8];
    LinearLayout[] linkButtonLayouts = new LinearLayout[8];
    LinearLayout[] linkButtonLayoutText = new LinearLayout[8];
    TextView[] linkButtonLayoutTitle = new TextView[8];
    TextView[] linkButtonLayoutDescription = new TextView[8];
    ImageView[] linkButtonImage = new ImageView[8];
    TextView[] linkButtonSpacerText = new TextView[8];
    int textPadding = (int)(10.0f*density);
    int buttonWidth = (int)(300.0f*density);
    // Card sizes in px, e.g. 600 by 200 at density 2.
    int buttonHeight = (int)(100.0f*density);
    
    // Each card is a rounded outer layout holding a clickable horizontal row. The row holds the
    // icon and a vertical column of title and description. The spacer TextView is kept apart and
    // placed after the card as its sibling.
    for (int x=0; x<5; x++)
    {
        linkButtons[x]=new LinearLayout(this);
        linkButtons[x].setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if (darkMode)
  {
      // MULTIPLY darkens the white rounded background to dark gray.
      linkButtons[x].getBackground().setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);

  } 
        linkButtons[x].setGravity(Gravity.CENTER_VERTICAL);
        LayoutSizer.setSize(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT, linkButtons[x]);
        // The elevation shadow relies on the parents not clipping to padding.
        linkButtons[x].setElevation(5);
        
        linkButtonLayouts[x]=new LinearLayout(this);
        linkButtonLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
        linkButtonLayouts[x].setGravity(Gravity.CENTER_VERTICAL); 
LayoutSizer.setSize(buttonWidth, buttonHeight, linkButtonLayouts[x]);
// Clicks and the ripple belong to this inner row, so the listeners below are set on
// linkButtonLayouts, not linkButtons.
linkButtonLayouts[x].setClickable(true);
        linkButtonLayouts[x].setBackgroundResource(outValue.resourceId);
        
        linkButtonLayoutText[x]=new LinearLayout(this);
        linkButtonLayoutText[x].setOrientation(LinearLayout.VERTICAL);
        linkButtonLayoutText[x].setGravity(Gravity.CENTER_VERTICAL);        
        
        linkButtonLayoutTitle[x]=new TextView(this);
        linkButtonLayoutTitle[x].setTextSize(20);
        if (darkMode)
  {
      linkButtonLayoutTitle[x].setTextColor(Color.rgb(210,210,210));
  }
        else
        {
            linkButtonLayoutTitle[x].setTextColor(Color.rgb(50,50,50));
        }
        linkButtonSpacerText[x]=new TextView(this);
        // A single space at size 14 acts as the vertical gap between cards.
        linkButtonSpacerText[x].setText(" ");
        linkButtonSpacerText[x].setTextSize(14);
        linkButtonLayoutDescription[x]=new TextView(this);
        linkButtonLayoutDescription[x].setTextSize(14);
        if (darkMode)
  {
      linkButtonLayoutDescription[x].setTextColor(Color.rgb(180,180,180));
  } 
        else
        {
            linkButtonLayoutDescription[x].setTextColor(Color.rgb(100,100,100));
        }
        
        linkButtonLayoutDescription[x].setPadding(textPadding, textPadding, textPadding, textPadding);
        
        linkButtonImage[x]=new ImageView(this);
        linkButtonImage[x].setPadding(textPadding, textPadding, textPadding, textPadding);
        
        linkButtonLayouts[x].addView(linkButtonImage[x]);
        linkButtonLayouts[x].addView(linkButtonLayoutText[x]);
        linkButtonLayoutText[x].addView(linkButtonLayoutTitle[x]);
        linkButtonLayoutText[x].addView(linkButtonLayoutDescription[x]);       
linkButtons[x].addView(linkButtonLayouts[x]);
        
    }

// Opens the page in the Facebook app when installed, otherwise in the browser
linkButtonLayouts[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
    try {
        // Throws NameNotFoundException when the app is not installed, which sends control to the
        // web fallback.
        getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
        Uri uri = Uri.parse("fb://page/100000000000001");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(likeIng);
    } catch ( PackageManager.NameNotFoundException ignored ){
        Uri uri = Uri.parse("http://www.facebook.example/ExampleApp");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(likeIng);
    }
                        }
 });
        // With ACTION_VIEW the system picks the app that handles the address; if none can,
        // startActivity throws ActivityNotFoundException.
        linkButtonLayouts[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("https://twitter.example/ExampleApp");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(likeIng);
            }
        });        
        // Opens a YouTube playlist through the same view intent.
        linkButtonLayouts[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.example/playlist?list=EXAMPLE_PLAYLIST"));
                startActivity(mIntent);
            }
        });

        // Opens the Pinterest page through a view intent.
        linkButtonLayouts[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("https://pinterest.example/exampleapp/");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(likeIng);
            }
        });

        // Opens a shared document in whichever app handles the address.
        linkButtonLayouts[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("https://docs.example/document/d/EXAMPLE_DOCUMENT_ID/view");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(likeIng);
            }
        });

        linkButtonImage[0].setImageResource(R.drawable.socialmedia_facebook);
        // The two leading spaces set each title a little apart from its icon.
        linkButtonLayoutTitle[0].setText("  "+getString(R.string.Facebook));
        linkButtonLayoutDescription[0].setText(getString(R.string.FacebookDescription));
        linkButtonImage[1].setImageResource(R.drawable.socialmedia_twitter);
linkButtonLayoutTitle[1].setText("  "+getString(R.string.FollowOnTwitter));
        linkButtonLayoutDescription[1].setText(getString(R.string.TwitterDescription));
        linkButtonImage[2].setImageResource(R.drawable.socialmedia_youtube);
linkButtonLayoutTitle[2].setText("  "+getString(R.string.YouTubeHelpVideos));
        linkButtonLayoutDescription[2].setText(getString(R.string.YouTubeDescription));
        linkButtonImage[3].setImageResource(R.drawable.socialmedia_pinterest);
        linkButtonLayoutTitle[3].setText("  "+getString(R.string.PinterestTips));
        linkButtonLayoutDescription[3].setText(getString(R.string.PinterestDescription));
        linkButtonImage[4].setImageResource(R.drawable.socialmedia_drive);
        linkButtonLayoutTitle[4].setText("  "+getString(R.string.DriveTitle));
        linkButtonLayoutDescription[4].setText(getString(R.string.DriveDescription));

    // Ten dp in px, used as column padding.
    int outerMargin = (int)(10*density);
    
    LinearLayout scrollViewLinearLayoutMiniLeft = new LinearLayout(this);
    scrollViewLinearLayoutMiniLeft.setOrientation(LinearLayout.VERTICAL);
    scrollViewLinearLayoutMiniLeft.setClipToPadding( false);
    scrollViewLinearLayoutMiniLeft.setPadding(outerMargin, outerMargin,outerMargin, outerMargin);
    LinearLayout scrollViewLinearLayoutMiniRight = new LinearLayout(this);
    scrollViewLinearLayoutMiniRight.setClipToPadding( false);
    scrollViewLinearLayoutMiniRight.setOrientation(LinearLayout.VERTICAL);
    // Doubled left padding separates the two columns, and doubled bottom padding leaves room below
    // the last card.
    scrollViewLinearLayoutMiniRight.setPadding(outerMargin*2, outerMargin,outerMargin, outerMargin*2);
    LinearLayout scrollViewLinearLayoutMiniColumns = new LinearLayout(this);
    scrollViewLinearLayoutMiniColumns.setOrientation(LinearLayout.HORIZONTAL);
    scrollViewLinearLayoutMiniColumns.setGravity(Gravity.CENTER_HORIZONTAL);
    scrollViewLinearLayoutMiniColumns.addView(scrollViewLinearLayoutMiniLeft);
    scrollViewLinearLayoutMiniColumns.addView(scrollViewLinearLayoutMiniRight);

    // Narrow screens get one column, wide screens two
    if (dpWidth<650) {
        for (int x = 0; x < 5; x++) {
            scrollViewLinearLayout.addView(linkButtons[x]);
            scrollViewLinearLayout.addView(linkButtonSpacerText[x]);

        }
    }
    else
    {
    scrollViewLinearLayoutMiniLeft.addView(linkButtons[0]);
        scrollViewLinearLayoutMiniLeft.addView(linkButtonSpacerText[0]);
        scrollViewLinearLayoutMiniLeft.addView(linkButtons[1]);
        scrollViewLinearLayoutMiniLeft.addView(linkButtonSpacerText[1]);
        scrollViewLinearLayoutMiniLeft.addView(linkButtons[2]);
        scrollViewLinearLayoutMiniLeft.addView(linkButtonSpacerText[2]);
        scrollViewLinearLayoutMiniRight.addView(linkButtons[3]);
        scrollViewLinearLayoutMiniRight.addView(linkButtonSpacerText[3]);
        scrollViewLinearLayoutMiniRight.addView(linkButtons[4]);
        // In the wide case only the two-column container is added, and it holds every card.
        scrollViewLinearLayout.addView(scrollViewLinearLayoutMiniColumns);
    }
    
    setContentView(layout);
    
}

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi=getMenuInflater();
        // The blank menu leaves the toolbar with only the up arrow.
        mi.inflate(R.menu.menu_blank, menu);
            return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        int itemId=item.getItemId();
// The up arrow closes this screen.
if (itemId==android.R.id.home)
    {
finish();
}
return super.onOptionsItemSelected(item);
}
    }
