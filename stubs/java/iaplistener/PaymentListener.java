// Stand-in for Samsung's in-app billing payment listener. The app only registers itself
// (SamsungIapHelper.paymentListener) and declares no payment callback, so the type has no methods;
// no payment completes here. Samsung's helper comes from no registry. Not the real SDK.
package iaplistener;

public interface PaymentListener {
}
