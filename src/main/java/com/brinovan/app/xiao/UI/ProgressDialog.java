/*
 * Shows a modal circular count from 0 to 100 while the image loader's disk and memory caches are
 * cleared, then dismisses itself with a completion toast. Builder.create() inflates the layout and
 * wires the progress listener to a Handler. Each listener call below 100 posts a delayed message,
 * and that message adds one to the progress. show() resets the view to 0 and clears the caches
 * each time the dialog appears.
 */
package com.brinovan.app.xiao.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.view.progress.AbCircleProgressBar;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.utils.ToastUtil;

public class ProgressDialog extends Dialog {

    /**
     * Set only by the two-argument constructor, which Builder.create() uses.
     */
    private Context context;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void show() {
        // Resets before super.show() so the dialog never opens on the previous run's count.
        initP();
        super.show();
    }

    private void initP(){
        // These lookups search the dialog's content, so they need the layout that Builder.create()
        // added.
        CircleProgress progress = (CircleProgress) findViewById(R.id.dialog_progress);
        TextView txt = (TextView) findViewById(R.id.dialog_progress_txt);
        progress.setProgress(0);
        txt.setText("0");
        // Clearing happens on every show and is not tied to the count, which runs on its own
        // timer.
        BrinoVanApplication.imageLoader.clearDiscCache();
        BrinoVanApplication.imageLoader.clearMemoryCache();
    }

    public static class Builder {
        private Context context;
        private CircleProgress mProgress;
        private TextView mTxt;
        /**
         * Bound to the looper of the thread that builds the Builder; each message adds one to the
         * current progress, so 40 becomes 41.
         */
        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int p = mProgress.getProgress();
                p++;
                mProgress.setProgress(p);
            }
        };

        public Builder(Context context) {
            this.context = context;
        }

        public ProgressDialog create() {
            final ProgressDialog dialog = new ProgressDialog(context, R.style.common_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mProgress = (CircleProgress) layout.findViewById(R.id.dialog_progress);
            mTxt = (TextView) layout.findViewById(R.id.dialog_progress_txt);
            mProgress.setMax(100);
            mProgress.setAbOnProgressListener(new AbCircleProgressBar.AbOnProgressListener() {
                @Override
                public void onProgress(int progress) {
                    mTxt.setText(progress+"");
                    // Stops scheduling at 100: a call at 99 posts one last step, and a call at 100
                    // posts none.
                    if(progress<100)
                        mHandler.sendEmptyMessageDelayed(0,30);
                }

                @Override
                public void onComplete() {
                    dialog.dismiss();
                    ToastUtil.showText(context, "缓存清除完成！");
                }
            });
            // Outside touches are ignored, so the dialog ends only through onComplete's dismiss.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

    }
}
