/*
 * Builds and posts the ongoing playback notification for a track, using a custom RemoteViews
 * layout with a cover image, a play/pause button, next and close buttons, and the track name.
 * getNotif reads the play state from MusicService.mService and asks getinten for the play/pause
 * PendingIntent. It wires each button to a broadcast with action cn.taldabex.music whose msg extra
 * is PLAY, PAUSE, NEXT or STOP. Tapping the notification body opens MainActivity. Posting again
 * with the same NOTIFICATION_ID replaces the earlier notification, so calling getNotif after a
 * state change refreshes it.
 */
package cn.taldabex.music.ui.old.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.utils.ImageUtils;
import cn.taldabex.music.ui.old.model.Mp3Info;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.service.MusicService;

public class MyNotiofation {
    /**
     * Fixed id for the playback notification; reusing it in notify replaces the notification
     * rather than stacking a new one. It is also the request code for the next and close
     * broadcasts.
     */
    public static final int NOTIFICATION_ID = 123321456;

    /**
     * 发送通知
     */
    public static void getNotif(Context context, Mp3Info info, NotificationManager notificationManager) {
        // A null track posts nothing and leaves any earlier notification as it was.
        if (info != null) {
            //创建一个Notification, 创建Notification至少需要一个图标，一个标题和一个时间戳
            //创建Notification的构造方法，在构造方法中分别提供这三个参数
            Notification notification = new Notification(android.R.drawable.ic_media_play, info.getName(), System.currentTimeMillis());
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_play_item);
            // MusicService.mService must already be set, since its isPlaying field is read
            // directly.
            boolean playing = MusicService.mService.isPlaying;
            //设置图标、播放状态、歌名
            Bitmap bitmap = ImageUtils.getBitmapFromResourse(context, R.drawable.default_artists_image);
            // Uses the decoded bitmap when one is produced; otherwise the RemoteViews loads the
            // same drawable by resource id.
            if (bitmap != null) {
                rv.setImageViewBitmap(androidx.transition.R.id.image, bitmap);
            } else {
                rv.setImageViewResource(androidx.transition.R.id.image, R.drawable.default_artists_image);
            }
            if (playing) {
                rv.setImageViewResource(R.id.playbutton, R.drawable.btn_notification_playing);
            } else {
                rv.setImageViewResource(R.id.playbutton, R.drawable.btn_notification_play);
            }
            rv.setTextViewText(R.id.trackname, "正在播放:" + info.getName());

            //为按钮设置监听器
            rv.setOnClickPendingIntent(R.id.playbutton, getinten(context, rv, playing, notificationManager));
            rv.setOnClickPendingIntent(R.id.nextbutton, PendingIntent.getBroadcast(context, NOTIFICATION_ID, new Intent("cn.taldabex.music").putExtra("msg", "NEXT"), PendingIntent.FLAG_IMMUTABLE));

            rv.setOnClickPendingIntent(R.id.closebutton, PendingIntent.getBroadcast(context, NOTIFICATION_ID, new Intent("cn.taldabex.music").putExtra("msg", "STOP"), PendingIntent.FLAG_UPDATE_CURRENT));
            notification.contentView = rv;
            //创建一个启动Activity的Intent，点击通知时启动
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setClass(context, MainActivity.class);//点击后启动的activity文件
            // NEW_TASK is needed because the PendingIntent starts the activity from outside an
            // activity context.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notification.flags = Notification.FLAG_ONGOING_EVENT;//正在进行的通知
            //利用pendingIntent来使Intent延迟执行
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = contentIntent;//执行
            // ONGOING_EVENT together with NO_CLEAR keeps the notification from being removed by
            // clear-all.
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_SHOW_LIGHTS;//通知的发送模式
            notificationManager.notify(NOTIFICATION_ID, notification);//发送通知
        }
    }

    /**
     * 获取通知里的暂停和播放的意图类（按钮用）
     *
     * @param context
     */
    private static PendingIntent getinten(Context context, RemoteViews rv, boolean playing, NotificationManager notificationManager) {
        // Chooses the broadcast that toggles the current state: PLAY when not playing, PAUSE when
        // playing. Request code 0 makes this PendingIntent distinct from the next and close ones,
        // which use NOTIFICATION_ID.
        PendingIntent in;
        if (!playing) {
            in = PendingIntent.getBroadcast(context, 0, new Intent("cn.taldabex.music").putExtra("msg", "PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setImageViewResource(R.id.playbutton, R.drawable.btn_notification_playing);
        } else {
            in = PendingIntent.getBroadcast(context, 0, new Intent("cn.taldabex.music").putExtra("msg", "PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setImageViewResource(R.id.playbutton, R.drawable.btn_notification_play);
        }
        return in;
    }

}
