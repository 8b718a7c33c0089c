/*
 * Shows one picture of a paged viewer together with a loading bar. The arguments carry the image
 * path and the zero-based page index. Page 0 starts its load in onCreateView. Later pages wait
 * until setUserVisibleHint reports them visible, so offscreen pages don't fetch their image up
 * front.
 */
package cn.taldabex.music.ui.old.music.More;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

public class CheckImgFragment extends Fragment {

    private ImageView img;
    private String path;
    private ProgressBar bar;
    private int page;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkimg_fragment, container, false);
        //获取控件对象
        img = (ImageView) view.findViewById(R.id.checkImg_img);
        bar = (ProgressBar) view.findViewById(R.id.checkImg_bar);
        //获取数据
        Bundle bd = getArguments();
        // The "path" and "page" arguments must be set before the view is created, as the pager's
        // getItem does; page reads as 0 if it is absent.
        path = bd.getString("path");
        page = bd.getInt("page");
        //如果是第一页就直接显示
        if(page == 0){
            getImg();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser ) {
            // A non-null path shows that onCreateView has already run, so the views the load
            // writes into exist.
            if(path != null && page != 0){
                getImg();
            }
        }
    }

    private void getImg() {
        Utils.asyncImageLoad(path,img,bar,R.drawable.img_default);
    }

}
