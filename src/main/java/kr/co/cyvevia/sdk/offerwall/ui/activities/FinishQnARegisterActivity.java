/*
 * The screen keeps no state of its own; it reads one intent extra, and its only action finishes
 * it.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.cyvevia.sdk.R;

/** The inquiry's result: the server's message (or the layout's default) and a close button. */
public class FinishQnARegisterActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_qna_register);

        String message = getIntent().getStringExtra("responseResultMessage");
        // A null or empty extra keeps the layout's default text.
        if (message != null && !message.isEmpty()) {
            ((TextView) findViewById(R.id.tv_result_message)).setText(message);
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }
}
