package net.lanlemex.viewer.stubs;

import android.content.Context;

/**
 * Stand-in for the reader's sign-in service, which is not rebuilt here: it always answers that the
 * reader is not signed in.
 */
public final class SignIn {

    /** Asks the reader to sign in; true when signed in. */
    public static boolean signIn(Context context) {
        return false;
    }
}
