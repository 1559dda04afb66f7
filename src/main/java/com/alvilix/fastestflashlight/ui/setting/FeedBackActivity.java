/*
 * Collects free-form feedback in a text box. On send it builds a mailto: SENDTO intent with the
 * app name as subject and the typed text as body, then lets the user pick a mail app from a
 * chooser. Other screens open it through createIntent.
 */
package com.alvilix.fastestflashlight.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.alvilix.fastestflashlight.R;

/**
 * A text box whose send button hands the text to an e-mail app.
 */
public class FeedBackActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FeedBackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText text = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto: URI matches only apps that handle mailto, and
                // no recipient is set. The text is read at click time, so an empty box sends an
                // empty body. A null chooser title leaves the system default.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                mail.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                startActivity(Intent.createChooser(mail, null));
            }
        });
    }
}
