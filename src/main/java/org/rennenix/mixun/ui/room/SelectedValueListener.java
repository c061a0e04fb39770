/*
 * Applies a period chosen in the list dialog to AddRoomActivity: it shows the name in periodNames
 * at the same index as the value in periodValues, stores the value as periodSeconds and closes the
 * picker.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.ui.setting.ListDialog;
import org.rennenix.mixun.ui.setting.OnValueSelectedListener;

class SelectedValueListener implements OnValueSelectedListener {

    final AddRoomActivity activity;
	final ListDialog picker;
    
    SelectedValueListener(AddRoomActivity a, ListDialog forPicker) {
    	activity = a;
		picker = forPicker;
	}
    
	@Override
	public void onValueSelected(String value) {
		int index = this.indexOfValue(activity.periodValues, value);
		if (index > -1)
			activity.maskRoomPeriodText.setText(activity.periodNames[index]);
		
		// Parsed even when no name matched; a value that is not a number throws
		// NumberFormatException before dismiss.
		activity.periodSeconds = Long.parseLong(value);
		picker.dismiss();
	}
	
	private int indexOfValue(String[] src, String value){
		int desired = -1;
		for (int i=0; i<src.length; i++){
			if (value.equals(src[i])){
				desired = i;
				break;
			}
		}
		return desired;
	}

}
