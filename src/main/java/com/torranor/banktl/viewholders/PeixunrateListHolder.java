/*
 * Shows one training-session row with its name, date and a rate button. The button opens
 * CircleTeacherScoreActivity and passes the session's rate id under teacherrateId, along with the
 * isPeixun flag, using the clicked view's context.
 */
package com.torranor.banktl.viewholders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleTeacherScoreActivity;
import com.torranor.banktl.model.PeixunrateM;

import in.srain.cube.views.list.ViewHolderBase;

public class PeixunrateListHolder extends ViewHolderBase<PeixunrateM>{
	TextView tv_peixun_name,tv_peixun_date,btn_peixunrate;
	
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_peixunrate_list_item, null);
		tv_peixun_name = view.findViewById(R.id.tv_peixun_name);
		tv_peixun_date = view.findViewById(R.id.tv_peixun_date);
		btn_peixunrate = view.findViewById(R.id.btn_peixunrate);
		return view;
	}

	@Override
	public void showData(int position, final PeixunrateM itemData) {
		tv_peixun_name.setText(itemData.getPeixun_name());
		tv_peixun_date.setText(itemData.getPeixun_date());
		// Reattached on every bind so a recycled row passes the current item's getPeixunrate_id(),
		// not a previous one.
		btn_peixunrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent;
				intent = new Intent(view.getContext(),CircleTeacherScoreActivity.class);
				intent.putExtra("teacherrateId", itemData.getPeixunrate_id());
				intent.putExtra("isPeixun", true);
				view.getContext().startActivity(intent);
			}
		});
	}

}
