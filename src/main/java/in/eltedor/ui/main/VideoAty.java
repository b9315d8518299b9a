package in.eltedor.ui.main;

import android.os.Bundle;

import in.eltedor.BaseActivity;
import in.eltedor.R;

/**
 * 视频页（speedin://video）：以单独页面承载视频标签页 VideoFragment。
 */
public class VideoAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain id_video_aty_container for the fragment added below.
        setContentView(R.layout.aty_video);
        // A recreated activity gets its fragment back from the fragment manager, so it is added
        // only on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.id_video_aty_container, new VideoFragment())
                    .commit();
        }
    }
}
