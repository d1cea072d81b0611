package com.ralnetix.service.android.ui.preferences;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralnetix.service.android.R;
import com.google.android.gms.maps.MapFragment;

/**
 * Map fragment for a request, with edit, notes and details menu actions.
 *
 */
public class RequestMapFragment extends MapFragment {


  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    
    // Without this, onCreateOptionsMenu is never called for this fragment.
    setHasOptionsMenu( true );
  }

  @Override
  public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

    // edit action, always shown on the action bar
    MenuItem editItem;
    
    // Ids 1007 (edit) and 1005 (details) match the items in RequestViewFragment's menu, so keep
    // the two menus in step.
    editItem = menu.add( Menu.NONE, 1007, Menu.NONE  , R.string.misc_edit );
    editItem.setIcon( R.drawable.ic_action_edit );
    editItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        
    // notes action, always shown on the action bar
    MenuItem notesItem;
    
    // The notes item, id 1004, appears only on this menu.
    notesItem = menu.add( Menu.NONE, 1004, Menu.NONE, R.string.misc_notes );
    notesItem.setIcon( R.drawable.ic_action_view );
    notesItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
   
    // details action, shown on the action bar if there is room
    MenuItem specItem = menu.add( Menu.NONE, 1005, Menu.NONE, R.string.misc_details );
    specItem.setIcon( R.drawable.ic_action_details );
    specItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
   
  }
  
}
