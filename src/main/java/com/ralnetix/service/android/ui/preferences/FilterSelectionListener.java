package com.ralnetix.service.android.ui.preferences;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ralnetix.service.android.R;

/**
 * Listener that fills the note text with the HTML text of the selected spinner entry.
 * 
 */
class FilterSelectionListener implements AdapterView.OnItemSelectedListener {
  
  final RequestEditFragment owner;

  /**
   * Constructor that accepts the enclosing object.
   * 
   * @param owner enclosing object
   */
  FilterSelectionListener( RequestEditFragment owner ) {
    
    this.owner = owner;
  }

  /**
   * Handle the user selecting an option in the spinner
   * 
   * @param parent the spinner that fired the event
   * @param view the view that called OnItemSelected
   * @param position position of the item in the spinner list
   * @param id id of the selected object
   */
  @Override
  public void onItemSelected( AdapterView< ? > parent, View view, int position, long id ) {
    
    // Items must be FilterSpinnerItem or this cast fails. The selection is read from the spinner,
    // not looked up by position.
    FilterSpinnerItem entry = (FilterSpinnerItem) parent.getSelectedItem();    
    EditText noteText = (EditText) owner.scrollView.findViewById( R.id.requestEditNoteText );
    // Overwrites the whole note, so any text already typed there is lost on each selection.
    noteText.setText( entry.getFilter().getHtmlText() );
  }

  /**
   * Handle nothing selected
   * 
   * @param parent the spinner that fired the event
   */
  @Override
  public void onNothingSelected( AdapterView< ? > parent ) {
    // nothing to do here
  }
}
