/*
 * Shows one page of a step-by-step guide: a caption of the form step N of M, a step picture sized
 * from the screen width, and a guide overlay the first time the "firststep" setting is true. The
 * step number, step count and picture URL come from the fragment arguments "step", "stepnum" and
 * "f_picurl".
 */
package cn.taldabex.music.prenataledu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class HMPEStepFragment extends Fragment{
    private int step;
    private String picUrl;
    private int stepCount;
    ProgressBar loadingBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        View stepFragmentView = inflater.inflate(R.layout.pcpe_hmstep_fragment, null);
        Bundle bundle = getArguments();
        step = bundle.getInt("step");
        stepCount = bundle.getInt("stepnum");
        picUrl = bundle.getString("f_picurl");
        TextView tvStep = (TextView) stepFragmentView.findViewById(R.id.step_step);
        ImageView stepImg = (ImageView)stepFragmentView.findViewById(R.id.img_step);
        loadingBar = (ProgressBar) stepFragmentView.findViewById(R.id.waiting_bar);
        // The width is the screen width and the height is 1.17 times it, truncated to int; for
        // example, 1080 px wide gives 1263 px high (from 1263.6). FIT_XY then stretches the
        // picture to exactly that box.
        stepImg.setLayoutParams(new RelativeLayout.LayoutParams(MusicApplication.screenWidth,(int) (MusicApplication.screenWidth*1.17f)));
        stepImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // With no URL nothing is loaded. Otherwise the image is requested through
        // AppUtils.loadImage and also through ImageLoader with a StepImageLoadingListener bound to
        // this fragment.
        if (!TextUtils.isEmpty(picUrl)) {
            AppUtils.loadImage(picUrl, stepImg, null, 0);
            ImageLoader.getInstance().displayImage(picUrl, stepImg, new StepImageLoadingListener(this));
        }
        tvStep.setText("第"+step+"步,共"+stepCount+"步");
        ImageView stepGuide = (ImageView) stepFragmentView.findViewById(R.id.step_guide);
        // The guide is shown only the first time
        boolean isfirst = MusicApplication.getInstance().getSettings(getActivity()).getBoolean("firststep");
        if(isfirst){
            stepGuide.setVisibility(View.VISIBLE);
            // The flag is cleared as soon as the guide is shown, so step pages created afterwards
            // read false and hide the guide.
            MusicApplication.getInstance().getSettings(getActivity()).putBoolean("firststep", false);
        }else{
            stepGuide.setVisibility(View.GONE);
        }
        return stepFragmentView;
    }

}
