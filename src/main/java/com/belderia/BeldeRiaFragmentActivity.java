/*
 * Builds the menu fragment's arguments from the launching intent and puts that fragment in the
 * main frame without adding it to the back stack.
 */
package com.belderia;

import android.os.Bundle;

import com.ralviren.brucha.FragmentActivity;
import com.ralviren.brucha.fragments.MenuFragment;
import com.torvara.R;

public class BeldeRiaFragmentActivity extends FragmentActivity {

	@Override
	protected void setFragment() {
		Bundle bundle = new Bundle();
		Results result = (Results) getIntent().getSerializableExtra("result");
		// Without a serialized result, gdHeaders stays unset and the menu fragment starts with an
		// empty header list.
		if (result != null) {
			bundle.putString("gdHeaders", result.response);
		}
		bundle.putString("user_id", info.user_id);
		bundle.putString("user_name", info.user_name);
		MenuFragment menuF = new BeldeRiaMenuFragment();
		menuF.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.main_frame, menuF).commit();
	}
}
