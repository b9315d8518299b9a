/*
 * Lets the user pick the app's display language from four rows: system default, Chinese,
 * traditional and English. The choice is read from the "language" preference when the views are
 * built and marked with a check image. Tapping a row changes it only in memory. The save button
 * writes it back, applies the language, returns to the main screen and sends a broadcast; the back
 * button closes without saving.
 */
package in.eltedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.R;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PreferenceUtil;
import in.eltedor.common.util.VpnUtils;

public class MoreLanguageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * After initViews only one of these four is visible, and each row maps to a stored code:
	 * system "auto", chinese "zh", traditional "tw", english "en".
	 */
	private ImageView systemCheck, chineseCheck, traditionalCheck, englishCheck;
	private LinearLayout systemLanguageItem, chineseItem, traditionalItem, englishItem;
	private LinearLayout backButton;
	private TextView titleText;
	private TextView languageSaveButton;

	/**
	 * Pending choice, seeded from the preference in restoreLanguageSelection and persisted only by
	 * saveAndRestart, so a tap followed by back is discarded.
	 */
	private String selectedLanguage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_language);

		initViews();
		bindClickListeners();
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		systemLanguageItem.setOnClickListener(this);
		chineseItem.setOnClickListener(this);
		traditionalItem.setOnClickListener(this);
		englishItem.setOnClickListener(this);
	}

	/**
	 * The check images must be found before restoreLanguageSelection runs, since it changes their
	 * visibility; the save button gets its click listener here rather than in bindClickListeners.
	 */
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
		titleText = (TextView) findViewById(R.id.actionbar_title);

		titleText.setText(getResources().getString(R.string.more_language));

		systemLanguageItem = (LinearLayout) findViewById(R.id.more_language_system);
		chineseItem = (LinearLayout) findViewById(R.id.more_language_chinese);
		traditionalItem = (LinearLayout) findViewById(R.id.more_language_traditional);
		englishItem = (LinearLayout) findViewById(R.id.more_language_english);

		systemCheck = (ImageView) findViewById(R.id.more_language_num1);
		chineseCheck = (ImageView) findViewById(R.id.more_language_num2);
		traditionalCheck = (ImageView) findViewById(R.id.more_language_num3);
		englishCheck = (ImageView) findViewById(R.id.more_language_num4);

		languageSaveButton = (TextView) findViewById(R.id.action_bar_right);
		languageSaveButton.setText(getResources().getString(R.string.add_rule_save_btn));
		languageSaveButton.setVisibility(View.VISIBLE);
		languageSaveButton.setOnClickListener(this);

		restoreLanguageSelection();

	}

	private void restoreLanguageSelection() {
		// Falls back to "auto" when nothing is stored, and matching ignores case, so a stored "EN"
		// still checks English; any other code checks the system row while selectedLanguage keeps
		// that code until a row is tapped.
		selectedLanguage = VpnUtils.getStringPref(this.getApplicationContext(), "language", "auto");
		if ("zh".equalsIgnoreCase(selectedLanguage)) {
			hideAllChecks();
			chineseCheck.setVisibility(View.VISIBLE);
		} else if ("en".equalsIgnoreCase(selectedLanguage)) {
			hideAllChecks();
			englishCheck.setVisibility(View.VISIBLE);
		} else if ("tw".equalsIgnoreCase(selectedLanguage)) {
			hideAllChecks();
			traditionalCheck.setVisibility(View.VISIBLE);
		} else {
			hideAllChecks();
			systemCheck.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One listener serves all four rows and both action-bar buttons, dispatching by view id;
		// any other id is ignored.
		switch (id) {
		case R.id.more_language_system:
			hideAllChecks();
			systemCheck.setVisibility(View.VISIBLE);
			selectedLanguage = "auto";
			break;
		case R.id.more_language_chinese:
			hideAllChecks();
			chineseCheck.setVisibility(View.VISIBLE);
			selectedLanguage = "zh";
			break;
		case R.id.more_language_traditional:
			hideAllChecks();
			traditionalCheck.setVisibility(View.VISIBLE);
			selectedLanguage = "tw";
			break;
		case R.id.more_language_english:
			hideAllChecks();
			englishCheck.setVisibility(View.VISIBLE);
			selectedLanguage = "en";
			break;
		case R.id.actionbar_back_btn:
			finish();
			break;
		case R.id.action_bar_right:
			LogUtil.e(tag, "保存语言更改");
			saveAndRestart();
			break;
		default:
			break;
		}
	}

	private void saveAndRestart() {
		// Writes the pending code, even when unchanged, before applyLanguage is called and before
		// the main screen is restarted.
		VpnUtils.putStringPref(this.getApplicationContext(), "language", selectedLanguage);
		PreferenceUtil.applyLanguage(this.getApplicationContext());

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity, this screen
		// included, so the main screen is rebuilt with the new language.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// Sent after the restart is requested; only a receiver registered for this action string
		// learns of the change.
		Intent svintent = new Intent("in.eltedor.change_service_language");
		sendBroadcast(svintent);
	}

	/**
	 * INVISIBLE rather than GONE keeps each row's space reserved, so the layout does not shift as
	 * the check moves.
	 */
	private void hideAllChecks() {
		systemCheck.setVisibility(View.INVISIBLE);
		chineseCheck.setVisibility(View.INVISIBLE);
		traditionalCheck.setVisibility(View.INVISIBLE);
		englishCheck.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
