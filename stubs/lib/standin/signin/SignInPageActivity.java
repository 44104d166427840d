/*
 * Stand-in for the sign-in page of the Microsoft identity platform, which the ADAL and MSAL
 * stand-ins show. The sign-in services are not rebuilt: the page hands back an access token for
 * the name typed in, or is refused.
 */
package standin.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A page with the user name (android.R.id.edit), "Sign in" (android.R.id.button1), which finishes
 * with RESULT_OK, an access token and the user name, and "Cancel" (android.R.id.button2), which
 * finishes with RESULT_CANCELED. The token is the one the service grants the user (grantToken, as
 * the resource's server accepts it), or a new one that no server knows. A caller that cannot take
 * an activity result listens with setResultListener.
 */
public class SignInPageActivity extends Activity {

    public static final String EXTRA_RESOURCE = "resource";
    public static final String EXTRA_AUTHORITY = "authority";
    public static final String EXTRA_LOGIN_HINT = "login_hint";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER = "user";

    /** Hears the page's result once. */
    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    private static ResultListener resultListener;
    private static final Map<String, String> grantedTokens = new ConcurrentHashMap<>();

    /** The access token that signing in as the user hands back. */
    public static void grantToken(String user, String token) {
        grantedTokens.put(user, token);
    }

    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    private EditText userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in to " + getIntent().getStringExtra(EXTRA_RESOURCE));
        page.addView(title);
        userName = new EditText(this);
        userName.setId(android.R.id.edit);
        String loginHint = getIntent().getStringExtra(EXTRA_LOGIN_HINT);
        userName.setText(loginHint == null ? "" : loginHint);
        page.addView(userName);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            Intent data = new Intent();
            String user = userName.getText().toString();
            data.putExtra(EXTRA_ACCESS_TOKEN, grantedTokens.containsKey(user) ? grantedTokens.get(user) : UUID.randomUUID().toString());
            data.putExtra(EXTRA_USER, userName.getText().toString());
            finishWith(RESULT_OK, data);
        });
        page.addView(signIn);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, null));
        page.addView(cancel);
        setContentView(page);
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        ResultListener listener = resultListener;
        resultListener = null;
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
        finish();
    }
}
