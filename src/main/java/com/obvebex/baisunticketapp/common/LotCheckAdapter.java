/*
 * Binds the lot pickers' row maps to adapter_chooselot_list rows through SimpleAdapter's
 * key-to-view mapping, then adds the check box behaviour. A click writes the box state back into
 * the row's own map. The caller then finds the chosen rows by reading chooseFlag in the same list
 * it passed in.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * The lot pickers' list. Row 0 is the caption row the pickers put first; every other row has a
 * check box that shows and flips its chooseFlag.
 */
class LotCheckAdapter extends SimpleAdapter {

	LotCheckAdapter(Context context, BaseActivity activity, List list) {
		// Uses "style" as the map key for the style column. The other constructor lets a caller
		// pick a different key.
		this(context, list, "style");
	}

	LotCheckAdapter(Context context, List list, String styleKey) {
		// Keys and view ids pair by position: "chooseFlag" goes to the check box, styleKey to
		// styleCodeTxt, "qty" to qtyTxt.
		super(context, list, R.layout.adapter_chooselot_list,
				new String[] { "chooseFlag", "makeId", styleKey, "lotId", "color", "size", "qty" },
				new int[] { R.id.chooseCheckBox, R.id.makeIdTxt, R.id.styleCodeTxt, R.id.lotIdTxt,
						R.id.colorTxt, R.id.sizeTxt, R.id.qtyTxt });
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final Map row = (Map) getItem(position);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.chooseCheckBox);
		// INVISIBLE, not GONE, keeps row 0's columns lined up with the rows below it.
		checkBox.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		// A new listener is set on every bind. A recycled view therefore writes to the map of the
		// row it shows now, not the one it showed before.
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				row.put("chooseFlag", ((CheckBox) v).isChecked());
			}
		});
		return view;
	}
}
