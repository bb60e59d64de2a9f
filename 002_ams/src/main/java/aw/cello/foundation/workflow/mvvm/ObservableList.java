/*
 * An ArrayList that tracks a selected position as an int index, where -1 means none. Adding the
 * first element, or building from a non-empty collection, selects index 0, and the index can also
 * be set directly or by matching an element's "Id" property through Reflective. Only removeCurrent
 * adjusts the index after a removal, so getCurrent checks bounds and returns null for a stale or
 * unset index.
 */
package aw.cello.foundation.workflow.mvvm;

import ams.gaf.oxford.hh.services.Globals;
import ams.gelato.types.Guid;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.ExtensibleObject;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableList<T> extends ArrayList<T> {

	private static final long serialVersionUID = -6479342397795359149L;
	
	  public ObservableList() {
		  super();
	  }
	  
	  public ObservableList(int capacity) {
		  super(capacity);
	  }
	  
	  public ObservableList(Collection<T> list) {
		  super( list );
		  if ( this.size() > 0 ) {
			  setSelectedItem( 0 );
		  }
	  }     

	  @SuppressWarnings("unchecked")
	  public boolean add( T e ) {
		  boolean success = super.add( e );
	      
	      if ( e != null ) {         
	        if ( ExtensibleObject.class.isAssignableFrom( e.getClass() ) ) {
	          ExtensibleObject eo = (ExtensibleObject)e;
	        }
	      }
	      
	      // If this is the first item to be added, select it
	      if ( size() == 1 ) {
	        _selectedItem = 0;
	      }
	      return success;
	  }    
	  
	  private int _selectedItem = -1;
	  /**
	   * Stores the index unchecked; getCurrent treats out-of-range values as no selection.
	   */
	  public void setSelectedItem( int index ) {
	    try {
	      _selectedItem = index;
	    } catch ( Exception ex ) {
	      Globals.Logger().error("ObservableList: setSelectedItem", ex );
	    }
	  }
	  
	  public int getSelectedIndex() {
	    return _selectedItem;
	  }
	  
	  public T getCurrent() {
		  return ( _selectedItem >= 0 && _selectedItem < size()
				  ? get( _selectedItem )
						: null );     
	  }

	  /**
	   * Scans from the end; the first element that is not Reflective ends the search with a logged
	   * error. Exceptions from getProperty, including a null "Id", are logged and the scan goes
	   * on, and if nothing matches, the selection is unchanged.
	   */
	  public void setSelectedItem( Guid itemId ) {
	    // search backwards, in case the current item has been deleted
	    for ( int i = size() - 1; i >= 0; i-- ) {
	      T o = get( i );
	      if ( o instanceof Reflective ) {
	        try {
	          if ( ( (Reflective)o ).getProperty( "Id" ).equals( itemId ) ) {
	            _selectedItem = i;
	            return;
	          }
	        } catch ( Exception e ) {
	            Globals.Logger().error("ObservableList: setSelectedItem", e );
	        }
	      } else {
	        Globals.Logger().error("ObservableList: setSelectedItem called for a non-Reflective collection" );
	        return;
	      }
	    }
	  }
	  
	  /**
	   * After the removal the index resets to -1; an out-of-range index throws inside the try, is
	   * logged, and leaves the index as it was.
	   */
	  public void removeCurrent() {
		  if ( _selectedItem >= 0 ) {
	        try {
				T o = get( _selectedItem );
	          remove( _selectedItem );
	          _selectedItem = -1;           
	        } catch ( Exception e ) {
	          Globals.Logger().error("ObservableList: removeCurrent error", e );
	        }

	      }
	    }     
	  
	  /**
	   * Returns null when nothing is selected, when the element is not Reflective, or when reading
	   * or casting its "Id" fails.
	   */
	  public Guid getCurrentId() {
	      Guid guid = null;
	      try {
	        T current = getCurrent(); 
	        if ( current != null ) {
	            if ( current instanceof Reflective ) {
	              guid = (Guid)( (Reflective)current ).getProperty( "Id" );
	            } else {
	              Globals.Logger().error("ObservableList: getCurrentId called for a non-Reflective collection" );
	            }
	        } 
	      } catch ( Exception e ) {
	        Globals.Logger().error("ObservableList: getCurrentId error", e );
	      }
	      return guid;
	  }
	  
}
