package com.zalderel.android;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.chaonengshengdian.com.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

import base.app.core.util.AnalyticsEvent;
import app.core.AppReporter;
import app.core.PreferenceHelper;
import base.app.core.util.ToastWrapper;
import common.device.util.DeviceUtils;

public class LiveWallpaperService extends WallpaperService {
    public String tag = "LiveWallpaperService";

    @Override
    public Engine onCreateEngine() {
        return new LiveEngine();
    }

    /**
     * Engine that, in preview, re-shows a finger-guide toast every 3 s while the wallpaper stays
     * visible, and otherwise draws like the in-app engine.
     */
    public class LiveEngine extends Engine {

        public Handler handler = new Handler();
        public ToastWrapper toast;
        public boolean cancelled = false;
        /**
         * 0 until the first visibility callback, then 1 for visible and 2 for hidden.
         */
        public int visibility = 0;
        public int loopCount = 0;

        public LiveEngine() {
          super();
        }

        /**
         * After this runs, cancelled stays true for this engine, so any later showFingerGuide call
         * returns at once.
         */
        public final void release() {
            try {
                if (toast != null) {
                    toast.cancel();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
            }
            cancelled = true;
        }

        public final void showFingerGuide(final Context context) {
            if (cancelled) {
                return;
            }
            // On the excluded manufacturer and on restricted ROMs no toast is shown and no repeat
            // is scheduled.
            if (!Build.MANUFACTURER.toLowerCase().equals("vivo") && !DeviceUtils.isRestrictedRom()) {
                // Each call replaces the field, so release cancels only the most recent toast.
                toast = new ToastWrapper(context, R.layout.yb_out_layout_toast_finger_guide);
                toast.toast.show();
                Log.i("ToastUtil", "Toast show...");
                // Re-show the guide every 3s until the wallpaper is no longer visible
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(tag, "Toast showUntilCancel...执行次数:" + loopCount);
                        // Visibility is checked only every second tick: the run at 3 s just counts
                        // to 1, the run at 6 s stops if hidden, resets to 0 if visible, and keeps
                        // the count at 1 while no visibility has been reported yet.
                        if (loopCount < 1) {
                            loopCount++;
                        } else {
                            if (visibility == 1) {
                                loopCount = 0;
                            } else if (visibility == 2) {
                                Log.i(tag, "判断壁纸不在当前页面：" + visibility);
                                return;
                            }
                        }
                        showFingerGuide(context);
                    }
                }, 3000);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i(tag, "销毁了");
            release();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.i(tag, "改变");
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Any exception silently ends this block; a failed draw in the applied branch also
            // skips the preference writes and report that follow it.
            try {

                // Reset so each new surface starts a fresh counting cycle for the guide.
                loopCount = 0;
                final Context context = App.application.getApplicationContext();
                if (isPreview()) {
                    //当前是预览 显示动效
                    final int screenWidth = DeviceUtils.getScreenWidth(context);
                    // Height covers the whole display: screen height plus status and navigation
                    // bars, e.g. 2160 + 80 + 130 = 2370 px.
                    final int screenHeight = DeviceUtils.getScreenHeight(context) + DeviceUtils.getStatusBarHeight(context) + DeviceUtils.getNavigationBarHeight(context);
                    boolean xiaoMiDevice = false;
                    String brand = Build.BRAND;
                    if (TextUtils.equals(brand.toLowerCase(Locale.ROOT), "redmi") || TextUtils.equals(brand.toLowerCase(Locale.ROOT), "xiaomi") || TextUtils.equals(brand.toLowerCase(Locale.ROOT), "xiaomi")) {
                        xiaoMiDevice = true;
                    }

                    Bitmap tmpBitmap = null;

                    // The alternate image is used only for the listed brands on API 27 or 28; only
                    // the other path starts the finger guide.
                    if (xiaoMiDevice && (Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build
                            .VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
                        tmpBitmap = ((BitmapDrawable) getDrawable(R.mipmap.icon_wallpaper_two)).getBitmap();
                    } else {
                        Log.e(tag, "当前是否创建：onSurfaceCreated");
                        // Queued before the bitmap is drawn, so the first repeat is already
                        // scheduled even if drawing throws.
                        showFingerGuide(context);
                        tmpBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.icon_wallpaper_one)).getBitmap();
                    }

                    Bitmap bitmap = Bitmap.createScaledBitmap(tmpBitmap, screenWidth, screenHeight, true);
                    Canvas canvas = holder.lockCanvas();
                    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
                    holder.unlockCanvasAndPost(canvas);
                    Log.d(tag, "动态壁纸进来了 ");
                } else {
                    BitmapDrawable bd = (BitmapDrawable) WallpaperManager.getInstance(App.application).getDrawable();

                    Canvas canvas = holder.lockCanvas();
                    canvas.drawBitmap(bd.getBitmap(), 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
                    holder.unlockCanvasAndPost(canvas);
                    // The flag persists, so this analytics event fires only on the first applied
                    // surface per install.
                    if (!PreferenceHelper.getInstance().getBoolean("wallpaper_set", false)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("DJ_Key_Wallpaper", "setting");
                        MobclickAgent.onEvent(App.application, AnalyticsEvent.click_BtnClick.eventId, map);
                        PreferenceHelper.getInstance().putBoolean("wallpaper_set", true);
                    }
                    AppReporter.INSTANCE.activate("0");
                    PreferenceHelper.getInstance().putBoolean("dynamic_wallpaper", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.i(tag, "销毁了");
            // Cancels the toast and pending repeats and blocks any further guide for this engine.
            release();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.i(tag, "当前是否可见：" + visible);
            // The only writer of visibility, read by the repeating guide.
            if (visible) {
                visibility = 1;
            } else {
                visibility = 2;
            }
        }
    }
}
