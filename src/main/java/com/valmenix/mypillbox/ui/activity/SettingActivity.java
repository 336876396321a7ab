/*
 * Shows the settings screen and keeps each row in step with the preferences stored through
 * ShareManager. One shared click listener sends each row's click to one of three actions: open
 * another activity, flip the vibrate flag, or show a list dialog. Each dialog writes the chosen
 * value through ShareManager and then calls the matching refresh method, which reads the value
 * back and redraws its row. A custom snooze time goes through EditActivity and is saved when the
 * result arrives in onActivityResult.
 */
package com.valmenix.mypillbox.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.manager.ShareManager;

/**
 * Setting Activity.
 */
public class SettingActivity extends BaseActivity
{
    /**
     * Request code that links the EditActivity launch in showSnoozeDuringDialog to its check in
     * onActivityResult; both places must use this same value.
     */
    private static final int REQUEST_SNOOZE_X_MINS = 1;
    
    /**
     * A single listener serves every clickable view that initViews registers; the switch picks the
     * action by view id, and any other id falls to default and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_passcode_lock:
                Intent intent = new Intent(mBaseA, PasscodeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_reminder_type:
                showReminderTypeDialog();
                break;
            case R.id.rl_snooze_during:
                showSnoozeDuringDialog();
                break;
            case R.id.iv_vibrate:
                // Flips the stored flag and then redraws the icon from storage, so true becomes
                // false and the off drawable is shown.
                boolean vibrate = ShareManager.isVibrate(mBaseA);
                ShareManager.setVibrate(mBaseA, !vibrate);
                refreshVibrate();
                break;
            case R.id.rl_sound_count:
                showSoundCountDialog();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_time_format:
                showTimeFormatDialog();
                break;
            case R.id.tv_data_backup:
                intent = new Intent(mBaseA, BackupActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share:
                startShare();
                break;
            case R.id.tv_feedback:
                startSendToEmailIntent();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting);
        
        // Must run after setContentView, because findViewById only searches the layout that has
        // already been inflated.
        initViews();
    }
    
    private void initViews()
    {
        View v = findViewById(R.id.iv_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_passcode_lock);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_reminder_type);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_snooze_during);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.iv_vibrate);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_sound_count);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_date_format);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.rl_time_format);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_data_backup);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_share);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_feedback);
        v.setOnClickListener(mOnClickListener);
        
        // Fills every row from the stored preferences so the screen opens showing the current
        // values.
        refreshVibrate();
        refreshReminderType();
        refreshSnoozeDuring();
        refreshSoundCount();
        refreshDateFormat();
        refreshTimeFormat();
    }
    
    private void refreshVibrate()
    {
        boolean vibrate = ShareManager.isVibrate(mBaseA);
        View v = findViewById(R.id.iv_vibrate);
        v.setBackgroundResource(vibrate ? R.drawable.icon_passcode_turn_on : R.drawable.icon_passcode_turn_off);
    }
    
    private void refreshReminderType()
    {
        TextView tv = (TextView)findViewById(R.id.tv_reminder_type);
        // The stored remind type is used as an index into setting_remind_types; this holds because
        // showReminderTypeDialog stores the dialog position taken from that same array.
        int remindType = ShareManager.getRemindType(this);
        String[] strs = getResources().getStringArray(R.array.setting_remind_types);
        tv.setText(strs[remindType]);
    }
    
    private void refreshSnoozeDuring()
    {
        TextView tv = (TextView)findViewById(R.id.tv_snooze_during);
        long snoozeTime = ShareManager.getSnoozeTime(mBaseA);
        // Appends the localized unit to the number, so a stored value of 15 shows as "15" followed
        // by the mins string.
        tv.setText(snoozeTime + getString(R.string.mins));
    }
    
    private void refreshSoundCount()
    {
        TextView tv = (TextView)findViewById(R.id.tv_sound_count);
        // Same index rule as the reminder type: the stored count is a position in
        // setting_sound_counts, set by showSoundCountDialog.
        int soundCount = ShareManager.getSoundCount(mBaseA);
        String[] strs = getResources().getStringArray(R.array.setting_sound_counts);
        tv.setText(strs[soundCount]);
    }
    
    private void refreshDateFormat()
    {
        TextView tv = (TextView)findViewById(R.id.tv_date_format);
        // The date format is stored as the pattern string itself and is shown verbatim, e.g.
        // "yyyy-MM-dd".
        String dateFormat = ShareManager.getDateFormat(this);
        tv.setText(dateFormat);
    }
    
    private void refreshTimeFormat()
    {
        TextView tv = (TextView)findViewById(R.id.tv_time_format);
        String timeFormat = ShareManager.getTimeFormat(this);
        tv.setText(timeFormat);
    }
    
    private void startSendToEmailIntent()
    {
        try
        {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject and
            // body come from string resources.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:feedback@mail.example"));
            data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_feedback_title));
            data.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_feedback));
            startActivity(data);
        }
        catch (Exception e)
        {
            // If no app can handle the intent, startActivity throws ActivityNotFoundException; the
            // catch logs it and leaves the screen as it was.
            e.printStackTrace();
        }
    }
    
    private void startShare()
    {
        try
        {
            // Plain-text share whose body is the share text with the store link on a new line; the
            // chooser lets the user pick the target app each time.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.setting_share_title));
            intent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                getString(R.string.setting_share_content)
                    + "\nhttps://play.google.com/store/apps/details?id=com.valmenix.mypillbox");
            startActivity(Intent.createChooser(intent, getString(R.string.setting_share_title)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void showReminderTypeDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog position is stored as it is and later used by refreshReminderType as
                // an array index.
                ShareManager.setRemindType(mBaseA, which);
                refreshReminderType();
            }
        };
        String[] strs = getResources().getStringArray(R.array.setting_remind_types);
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.setting_reminder_type);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }
    
    private void showSnoozeDuringDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // the last item asks for a custom number of minutes
                if (which == 6)
                {
                    // Opens EditActivity for a custom value, prefilled with the current snooze
                    // time as a string and passed 60 as extra_max; the result comes back under
                    // REQUEST_SNOOZE_X_MINS.
                    Intent intent = new Intent(mBaseA, EditActivity.class);
                    intent.putExtra("extra_title", getString(R.string.snooze_during_title));
                    intent.putExtra("extra_prompt", getString(R.string.snooze_during_prompt));
                    intent.putExtra("extra_max", 60);
                    intent.putExtra("extra_value", "" + ShareManager.getSnoozeTime(mBaseA));
                    intent.putExtra("extra_type", EditActivity.TYPE_EVERY_X_DAYS);
                    startActivityForResult(intent, REQUEST_SNOOZE_X_MINS);
                }
                else
                {
                    // The fixed positions map to multiples of five minutes: position 0 gives 5,
                    // position 2 gives 15 and position 5 gives 30.
                    ShareManager.setSnoozeTime(mBaseA, (which + 1) * 5);
                    refreshSnoozeDuring();
                }
            }
        };
        String[] strs = getResources().getStringArray(R.array.snooze_during_types);
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.snooze_during);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the stored snooze time unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_SNOOZE_X_MINS)
            {
                // The minutes come back as a string under the key extra_every_x_days;
                // Integer.parseInt requires decimal digits and throws NumberFormatException
                // otherwise.
                String minutes = data.getStringExtra("extra_every_x_days");
                ShareManager.setSnoozeTime(mBaseA, Integer.parseInt(minutes));
                refreshSnoozeDuring();
            }
        }
    }
    
    private void showSoundCountDialog()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Stored as a position in setting_sound_counts, which matches the index rule in
                // refreshSoundCount.
                ShareManager.setSoundCount(mBaseA, which);
                refreshSoundCount();
            }
        };
        String[] strs = getResources().getStringArray(R.array.setting_sound_counts);
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.setting_sound_count);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }
    
    private void showDateFormatDialog()
    {
        // The patterns serve both as dialog labels and as stored values, so the chosen pattern is
        // saved verbatim; the array is final so the anonymous listener can capture it.
        final String[] strs = new String[] {"MM/dd/yy", "dd/MM/yy", "dd-MMM-yy", "E, dd MMM yyyy", "yyyy-MM-dd"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String dateFormat = strs[which];
                ShareManager.setDateFormat(mBaseA, dateFormat);
                refreshDateFormat();
            }
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.setting_date_format);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }
    
    private void showTimeFormatDialog()
    {
        // A 24-hour pattern and a 12-hour pattern with an AM/PM marker; the chosen string is
        // stored and shown as it is.
        final String[] strs = new String[] {"HH:mm", "hh:mm a"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String timeFormat = strs[which];
                ShareManager.setTimeFormat(mBaseA, timeFormat);
                refreshTimeFormat();
            }
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseA);
        builder.setTitle(R.string.setting_time_format);
        builder.setItems(strs, listener);
        builder.create();
        builder.show();
    }
}
