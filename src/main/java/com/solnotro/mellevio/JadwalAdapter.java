/*
 * Binds prayer schedule entries (label and time text) into list rows. The entry whose stat flag is
 * set gets 30sp bold time text; the rest get 23sp normal. In the button variant, each row also
 * shows an alarm-type icon from a label-to-type map. Tapping the icon cycles that type in the map
 * and rebinds the list.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class JadwalAdapter extends BaseAdapter {
    private Context mContext;
    private List<Object> mJadwal;
    private Fragment mFragment;
    private boolean mTransparent;
    private boolean mWithBtn;
    /**
     * The caller's map, changed in place by the alarm button, so the caller sees each new type.
     */
    private HashMap<String, Integer> mAlarmType;

    /**
     * Leaves mWithBtn false and mAlarmType null, so rows use the plain layout without an alarm
     * button.
     */
    public JadwalAdapter(Fragment f, Context c, List<Object> j, boolean t){
        mContext = c;
        mJadwal = j;
        mFragment = f;
        mTransparent = t;
    }

    public JadwalAdapter(Fragment f, Context c, List<Object> j, boolean t, boolean withBtn, HashMap<String, Integer> map){
        mContext = c;
        mJadwal = j;
        mFragment = f;
        mTransparent = t;
        mWithBtn = withBtn;
        mAlarmType = map;
    }

    @Override
    public int getCount() {
        return mJadwal.size();
    }

    @Override
    public Object getItem(int position) {
        return mJadwal.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // The layout is chosen only at inflation; because mWithBtn is fixed per adapter,
            // recycled views always have the matching layout.
            if (mWithBtn) {
                v = LayoutInflater.from(mContext).inflate(R.layout.jadwal_list_item_with_btn, null);
            } else {
                v = LayoutInflater.from(mContext).inflate(R.layout.jadwal_list_item, null);
            }
        }

        final JadwalItem jadwalItem = (JadwalItem) getItem(i);
        TextView labelWaktuV = (TextView) v.findViewById(R.id.label_waktu);
        TextView angkaWaktuV = (TextView) v.findViewById(R.id.angka_waktu);

        labelWaktuV.setText(jadwalItem.labelWaktu);
        angkaWaktuV.setText(jadwalItem.angkaWaktu);

        if (jadwalItem.stat) {
            angkaWaktuV.setTextSize(30);
            angkaWaktuV.setTypeface(null, Typeface.BOLD);
        } else {
            angkaWaktuV.setTextSize(23);
            angkaWaktuV.setTypeface(null, Typeface.NORMAL);
        }

        // Only the transparent case sets a background; otherwise the layout's own background
        // stays.
        if (mTransparent) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.md__transparent));
        }

        if (mWithBtn) {
            ImageButton alarmTypeBtn = (ImageButton) v.findViewById(R.id.tipe_alarm_btn);

            // The switch unboxes the map value, so every label needs an entry; a value other than
            // the three constants leaves the icon unchanged.
            switch (mAlarmType.get(jadwalItem.labelWaktu)) {
                case AlarmSetterService.ALARM_SOUND:
                    alarmTypeBtn.setImageResource(R.drawable.btn_alarm_sound);
                    break;
                case AlarmSetterService.ALARM_VIBRATE:
                    alarmTypeBtn.setImageResource(R.drawable.btn_alarm_vibrate);
                    break;
                case AlarmSetterService.ALARM_DISABLED:
                    alarmTypeBtn.setImageResource(R.drawable.btn_alarm_silent);
                    break;
            }

            alarmTypeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles the stored value through 0, 1 and 2, e.g. 2 becomes 0, then rebinds
                    // all rows so the icon follows.
                    Integer oldVal = mAlarmType.get(jadwalItem.labelWaktu);
                    Integer newVal = (oldVal+1) % 3;
                    mAlarmType.put(jadwalItem.labelWaktu, newVal);
                    notifyDataSetChanged();
                }
            });
        }

        return v;
    }

    /**
     * One schedule row: label, time text, and whether it is the highlighted entry; the
     * two-argument constructor leaves it unhighlighted.
     */
    public static class JadwalItem {
        String labelWaktu;
        String angkaWaktu;
        boolean stat;

        public JadwalItem(String l, String a) {
            labelWaktu = l;
            angkaWaktu = a;
            stat = false;
        }

        public JadwalItem(String l, String a, boolean b) {
            labelWaktu = l;
            angkaWaktu = a;
            stat = b;
        }
    }
}
