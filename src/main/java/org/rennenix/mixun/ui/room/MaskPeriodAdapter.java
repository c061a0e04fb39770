/*
 * Lists mask-period choices from two parallel string-array resources, one of labels and one of
 * numeric values. A check icon marks the row whose value equals the selected one. Each item is a
 * NameValuePair of label and value, and every row gets a click listener bound to this adapter.
 */
package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.setting.OnValueSelectedListener;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MaskPeriodAdapter extends BaseAdapter {
    private Context context;
    private List periods;
    /**
     * -1 means no selection; buildPeriodItems replaces it with the first value.
     */
    private long selectedValue = -1;
    OnValueSelectedListener periodListener;
    
    public MaskPeriodAdapter(Context context, long selectedMaskPeriod) {
        this.context = context;
        this.selectedValue = selectedMaskPeriod;
        periods = buildPeriodItems();
    }

    public void setPeriodListener(OnValueSelectedListener listener) {
        periodListener = listener;
    }
    
    private List buildPeriodItems() {
        Resources res = context.getResources();
        String[] periodItems = res.getStringArray(R.array.maskroom_period_setting);
        String[] periodValues = res.getStringArray(R.array.maskroom_period_setting_values);
        List items = new ArrayList();
        // Arrays of different lengths yield an empty list, so getCount returns 0 and the -1
        // default stays.
        if (periodItems.length == periodValues.length) {
            NameValuePair period;
            for (int i = 0, l = periodItems.length; i < l; i++) {
                period = new BasicNameValuePair(periodItems[i], periodValues[i]);
                items.add(period);
            }
            if (selectedValue == -1) {
            	// Values are parsed as int here but as long in getView, so each must fit in an
            	// int.
            	selectedValue = Integer.parseInt(periodValues[0]);
            }
        }
        return items;
    }

    @Override
    public int getCount() {
        return periods != null ? periods.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return periods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since items carry no stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeriodViewHolder viewHolder;
        // Views are recycled through the PeriodViewHolder tag, so only new rows are inflated.
        if (convertView == null) {
            viewHolder = new PeriodViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.setting_item_list_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PeriodViewHolder) convertView.getTag();
        }
        
        NameValuePair period = (NameValuePair) periods.get(position);
        String name = period.getName();
        String value = period.getValue();
        
        viewHolder.textView.setText(name);
        // The selection is compared numerically, e.g. value "30" matches selectedValue 30.
        if (Long.parseLong(value) == selectedValue) {
        	viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.iconView.setVisibility(View.GONE);
        }
        // Keeps the raw value string on the holder, so the row's period travels with its recycled
        // view.
        viewHolder.period = value;
        
        // A new listener is created on every bind, recycled views included.
        convertView.setOnClickListener(new PeriodClickListener(this));
        
        return convertView;
    }
}
