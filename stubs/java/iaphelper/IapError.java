// Stand-in for Samsung's in-app billing error value: code 0 means no error. Samsung's helper comes
// from no registry. Not the real SDK.
package iaphelper;

public final class IapError {
    public final int code;
    public final String message;

    public IapError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "IapError(" + code + ", " + message + ")";
    }
}
