/*
 * Lets the user view and replace the URL stored through PreferenceUtil: the screen loads the saved
 * URL into a text field, and the apply button writes the field's text back and closes the screen.
 */
package solriro.seedpaper.com.app.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.utils.PreferenceUtil;

public class DebugSettingsActivity extends Activity {

  private EditText urlEditText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug_settings);

    urlEditText = findViewById(R.id.urlEditText);
    Button applyButton = findViewById(R.id.applyButton);

    initializeUrlEditText();

    applyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stores the field text exactly as typed, then finish() returns to the previous screen.
        PreferenceUtil.instance(DebugSettingsActivity.this).putUrl(urlEditText.getText().toString());
        finish();
      }
    });
  }

  private void initializeUrlEditText() {
    // Selecting all of the loaded text lets new typing replace the old URL at once.
    urlEditText.setText(PreferenceUtil.instance(this).getUrl());
    urlEditText.selectAll();
  }
}
