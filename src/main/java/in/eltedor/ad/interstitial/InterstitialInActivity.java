/*
 * Shows one chosen interstitial image full screen and records that it was seen. start packs the
 * position, content and read list into the intent and keeps the listener in a static field.
 * onCreate reads them back and loads the first image with Glide. Tapping the image reports a click
 * and closes; the close button only closes. Every finish adds the ad's code to the read list
 * stored for the position, so the loader skips it later.
 */
package in.eltedor.ad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.eltedor.ad.R;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

public class InterstitialInActivity extends Activity implements View.OnClickListener {
	private static final String POSITION_KEY = "param_position";
	private static final String ADS_CONTENT_KEY = "param_ads_content";

	private static final String READ_LIST_KEY = "param_read_list";


	private ImageView imageView;
	private ImageView closeView;

	private AdsDbUtils dbHelper;


	private AdsSdkContent adsContent;
	private List<String> readList = new ArrayList<>();

	private int position;


	/**
	 * Static so the listener survives the hop through the intent; each start overwrites it, so
	 * only the latest launch's listener hears clicks.
	 */
	private static InterstitialAdsLoader.AdsListener sListener;

	public static void start(Activity context, int position, AdsSdkContent adsContent, ArrayList<String> readList, InterstitialAdsLoader.AdsListener listener) {
		// Nothing is launched for a non-positive position or for null content.
		if (position > 0 && adsContent != null) {
			Intent intent = new Intent(context, InterstitialInActivity.class);
			intent.putExtra(InterstitialInActivity.POSITION_KEY, position);
			intent.putExtra(InterstitialInActivity.ADS_CONTENT_KEY, adsContent);
			intent.putExtra(InterstitialInActivity.READ_LIST_KEY, readList);
			sListener = listener;
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_aty_interstitial_in);

		initViews();

		bindListeners();
	}

	private void initViews() {
		dbHelper = new AdsDbUtils(getApplicationContext(), AdSettings.DB_NAME);
		imageView = (ImageView) findViewById(R.id.id_interstitial_img);


		closeView = (ImageView) findViewById(R.id.id_iv_close);

		position = getIntent().getIntExtra(POSITION_KEY, 0);
		adsContent = (AdsSdkContent) getIntent().getSerializableExtra(ADS_CONTENT_KEY);
		// This is the ArrayList put in by start; when the extra is missing, readList stays empty.
		ArrayList<String> tmpList = (ArrayList<String>) getIntent().getSerializableExtra(READ_LIST_KEY);

		if (tmpList != null) {
			readList.addAll(tmpList);
		}


		List<String> imgUrls = adsContent.getImgUrls();
		if (adsContent.getImgUrls() != null && adsContent.getImgUrls().size() > 0) {
			Glide.with(this).load(adsContent.getImgUrls().get(0)).into(imageView);
		}

		// The close button shows only when getAllowClose() is 1. Otherwise tapping the image is
		// the only way out, since the back key is consumed.
		closeView.setVisibility(adsContent.getAllowClose() == 1 ? View.VISIBLE : View.GONE);

	}

	private void bindListeners() {
		closeView.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	/**
	 * saveReadRecord runs here so that both the close path and the image path record the view.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
		saveReadRecord();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_iv_close) {
			finish();

		} else if (v.getId() == R.id.id_interstitial_img) {
			if (adsContent != null && sListener != null) {
				sListener.onClicked(null, adsContent);
			}
			finish();
		}
	}

	private void saveReadRecord() {
		// A code already in the list causes no write. Otherwise the whole list is stored as JSON
		// under the position's string form, e.g. position 3 under "3".
		if (!readList.contains(adsContent.getCode())) {
			readList.add(adsContent.getCode());
			dbHelper.updateReadInfo(String.valueOf(position), JsonUtils.toJson(readList));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
