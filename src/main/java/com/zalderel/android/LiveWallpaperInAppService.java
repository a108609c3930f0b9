package com.zalderel.android;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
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
import common.device.util.DeviceUtils;

/**
 * Wallpaper service whose engine shows a bundled image while in the picker preview and, once
 * applied, redraws the current system wallpaper and records that it was set.
 */
public class LiveWallpaperInAppService extends WallpaperService {
    public String tag = "LiveWallpaperService";

    @Override
    public Engine onCreateEngine() {
        return new InAppEngine();
    }

    public class InAppEngine extends Engine {
        public Handler handler = new Handler();

        public InAppEngine() {
          super();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.i(tag, "销毁了");
            try {
                if (handler != null) {
                    // Passing null removes every pending callback and message on this handler.
                    handler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
            }
            Log.i(tag, "销毁了");
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Any exception silently ends this block; a failed draw in the applied branch also
            // skips the preference writes and report that follow it.
            try {
                if (isPreview()) {
                    //当前是预览 显示动效
                    final int screenWidth = DeviceUtils.getScreenWidth(App.application.getApplicationContext());
                    // Height covers the whole display: screen height plus status and navigation
                    // bars, e.g. 2160 + 80 + 130 = 2370 px, so the scaled image leaves no
                    // uncovered strip.
                    final int screenHeight = DeviceUtils.getScreenHeight(App.application.getApplicationContext()) + DeviceUtils.getStatusBarHeight(App.application
                            .getApplicationContext()) + DeviceUtils.getNavigationBarHeight(App.application.getApplicationContext());
                    boolean xiaoMiDevice = false;
                    String brand = Build.BRAND;
                    // Lower-casing with Locale.ROOT keeps the brand comparison independent of the
                    // device language.
                    if (TextUtils.equals(brand.toLowerCase(Locale.ROOT), "redmi") || TextUtils.equals(brand.toLowerCase(Locale.ROOT), "xiaomi") || TextUtils.equals(brand.toLowerCase(Locale.ROOT), "xiaomi")) {
                        xiaoMiDevice = true;
                    }

                    Bitmap tmpBitmap = null;
                    // The alternate image is used only for the listed brands on API 27 or 28;
                    // every other device gets the default image.
                    if (xiaoMiDevice && (Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build
                            .VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
                        tmpBitmap = ((BitmapDrawable) getDrawable(R.mipmap.icon_wallpaper_two)).getBitmap();
                    } else {
                        tmpBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.icon_wallpaper_one)).getBitmap();
                    }

                    Bitmap bitmap = Bitmap.createScaledBitmap(tmpBitmap, screenWidth, screenHeight, true);
                    Canvas canvas = holder.lockCanvas();
                    canvas.drawBitmap(bitmap, 0,
                            0, new Paint(Paint.ANTI_ALIAS_FLAG));
                    holder.unlockCanvasAndPost(canvas);
                    Log.d(tag, "动态壁纸进来了 ");
                } else {
                    // Once applied, the system wallpaper is drawn unscaled at the top-left corner.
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
                    // Unlike the event above, these run on every applied surface creation.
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
            try {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
            }
            Log.i(tag, "销毁了");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }
    }

}
