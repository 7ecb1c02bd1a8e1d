// Stand-in for the Branch SDK (io.branch.referral.BranchError): why a session could not start.
package io.branch.referral;

public class BranchError {

    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
