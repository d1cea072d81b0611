/*
 * Fragment drawer entry that passes a filter choice to its fragment: each call builds a new Bundle
 * holding the option's id under "selectedFilterId", or an empty bundle when no option was given.
 */
package com.ralnetix.service.android.ui.drawer;

import android.os.Bundle;

import com.ralnetix.service.android.model.TypeOption;

public class FilterDrawerItem extends FragmentDrawerItem {

	private TypeOption filterSelection;

	public FilterDrawerItem(String title, Class fragmentClass, TypeOption filterSelection) {
		super(title, fragmentClass);
		this.filterSelection = filterSelection;
	}

	@Override
	public Bundle getArguments() {
		Bundle bundle = new Bundle();
		if (filterSelection != null) {
			bundle.putInt("selectedFilterId", filterSelection.getId());
		}
		return bundle;
	}
}
