/*
 * Builds one page of a step-by-step craft guide from its arguments: the step number, the total
 * step count and an image URL. The image view is sized to the screen width at a fixed aspect ratio
 * and loaded from the URL, and the progress bar stays visible until Glide reports success or
 * failure. A stored "firststep" flag shows a tip image on the first page that finds it set, then
 * clears the flag so later pages hide the tip.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 手工胎教步骤页
 */
public class HMPEStepFragment extends Fragment {
	private int step;
	private int stepnum;
	private String f_picurl;
	private ProgressBar progressBar;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.i_hmpe_step_item, null);
		// The fragment must be created with an arguments Bundle. Missing int keys read as 0, and a
		// missing URL reads as null.
		Bundle bundle = getArguments();
        step = bundle.getInt("step");
        stepnum = bundle.getInt("stepnum");
        f_picurl = bundle.getString("f_picurl");

        TextView tvStep = (TextView) view.findViewById(R.id.tv_step);
        String headerIconUrl = f_picurl;
        ImageView ivIntro = (ImageView) view.findViewById(R.id.iv_intro);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Height is 1.17 times the screen width, truncated to an int. For example, a 1080-pixel
        // width gives 1263.6, so the view is 1263 pixels tall, and FIT_XY then stretches the image
        // to fill that box.
        ivIntro.setLayoutParams(new RelativeLayout.LayoutParams(MusicApplication.sWidth, (int) (MusicApplication.sWidth*1.17f)));
        ivIntro.setScaleType(ImageView.ScaleType.FIT_XY);
        // A null or empty URL skips loading completely, so the image and progress bar keep
        // whatever state the layout gives them.
        if (!TextUtils.isEmpty(headerIconUrl)) {
            Utils.asyncImageLoad(headerIconUrl, ivIntro, null, 0);
            // Both listener callbacks hide the progress bar and return false. Returning false lets
            // Glide still apply its normal result to ivIntro: the drawable on success, or its own
            // failure handling.
            Glide.with(this)
                    .load(headerIconUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(ivIntro);
        }

        // For step 2 of 5 this reads "第2步,共5步".
        tvStep.setText("第" + step + "步,共" + stepnum + "步");
        ImageView stepTip = (ImageView) view.findViewById(R.id.stepTip);
        // The flag is read and then set to false, so the tip appears on a single page only. Every
        // page created after that sees false and hides the tip.
        if (MusicApplication.INSTANCE.getDataSave().load_boolean("firststep")) {
        	stepTip.setVisibility(View.VISIBLE);
            MusicApplication.INSTANCE.getDataSave().save_boolean("firststep", false);
        } else {
        	stepTip.setVisibility(View.GONE);
        }
		return view;
	}
	
}
