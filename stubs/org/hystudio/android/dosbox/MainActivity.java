// Stand-in for the emulator screen (a host program, not rebuilt here): it only says what it is.
package org.hystudio.android.dosbox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Stand-in for the emulator screen");
		setContentView(text);
	}
}
