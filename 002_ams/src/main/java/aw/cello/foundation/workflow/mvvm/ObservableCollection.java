/*
 * An ArrayList that also tracks one selected element, held as the element itself rather than its
 * index, and writes and reads itself as a count-prefixed list of serializable items. The
 * overridden add, remove, set and clear methods keep the selection consistent: the first element
 * added to an empty collection becomes selected, removing or clearing the selected element resets
 * it to null, and replacing it moves the selection to the new element. copyFrom and moveItem use
 * the ArrayList methods directly and do not change the selection. Deserialization returns a new
 * collection rather than filling the receiver.
 */
package aw.cello.foundation.workflow.mvvm;

import ams.gaf.oxford.hh.services.Globals;
import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializableMapper;
import ams.gelato.dto.SerializationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObservableCollection<T> extends ArrayList<T> implements ISerializable {

	private static final long serialVersionUID = -6479342397795359549L;
	
	private T _selectedItem = null;
	/**
	 * A negative index clears the selection; an index past the end makes get throw, which is
	 * logged and leaves the previous selection in place.
	 */
	public void setSelectedItem( int index ) {
		try {
			_selectedItem = ( index >= 0 ? super.get( index ) : null );
		} catch ( Exception ex ) {
			Globals.Logger().error("ObservableList: setSelectedItem", ex );
		}
	}
	
	  public void setSelected( T item ) {
	    try {
	      _selectedItem = item;
	    } catch (Exception ex) {
	      Globals.Logger().error("ObservableList: setSelected", ex );
	    }
	  }
	  
	  public T getSelected() {
	    return _selectedItem;
	  }
	  
	  /**
	   * Goes through the overridden remove, so removing the selected element clears the selection;
	   * setItem, insertItem and clearItems likewise use the overrides.
	   */
	  protected void removeItem(int index) {
	    remove(index);
	  }
	  
	  protected void setItem(int index, T item) {
	    set(index, item);
	  }
	  
	  /**
	   * newIndex counts positions after the removal: for [a, b, c], moveItem(0, 2) removes a to
	   * give [b, c], then inserts at 2, giving [b, c, a]. Because the selection is the element
	   * itself, it is unaffected by the move.
	   */
	  protected void moveItem(int oldIndex, int newIndex) {
		  T item = super.get( oldIndex );
		  super.remove( oldIndex );
		  super.add( newIndex, item );
	  }   
	  
	  public void move(int oldIndex, int newIndex) {
	    moveItem(oldIndex, newIndex);
	  }
	  
	  protected void insertItem(int index, T item) {
	    add(index, item);  
	  }
	  
	  /**
	   * Its finalize decrements _busyCount under the collection's lock, so the count drops only
	   * when the garbage collector finalizes the object that blockReentrancy returned.
	   */
	  private class SimpleMonitor {
		    public void finalize() {
		    	synchronized (ObservableCollection.this) {
					_busyCount--;		    		
		    	}
		    }

		  }
		  private int _busyCount = 0;
		  
		  /**
		   * Increments the busy count and hands back a token whose finalization undoes the
		   * increment.
		   */
		  protected synchronized Object blockReentrancy()
		  {
			  _busyCount++;
			  return new SimpleMonitor();
		  }  
	
	  public ObservableCollection() {
		  super();
	  }
	  
	  public ObservableCollection(int capacity) {
		  super(capacity);
	  }
	  
	  /**
	   * Copies through ArrayList.add so nothing is selected during the copy, then selects the
	   * first element if there is one.
	   */
	  public ObservableCollection(ObservableList<T> list) {
		  super( list.size() );
		  copyFrom( list );
		  if ( this.size() > 0  ) {
			  setSelectedItem( 0 );
		  }
	  }
	  
	  public ObservableCollection(Collection<T> list) {
		  super( list.size() );
		  copyFrom( list );
		  if ( this.size() > 0  ) {
			  setSelectedItem( 0 );
		  }
	  }
	  
	  /**
	   * Adds through ArrayList.add, bypassing this class's add; a null source adds nothing.
	   */
	  private void copyFrom(Collection<T> c) {
		 if (c != null)
		 {
			for (T i : c)
				super.add(i);
		 }
	  }   
	  
	  public T getItemAt( int index ) {
		  return super.get( index );
	  }

	  protected void clearItems() {
		  clear();
	  }
	  
	  /**
	   * Selects e only when it becomes the sole element, that is, when the collection was empty;
	   * later adds keep the current selection.
	   */
	  public boolean add( T e ) {
		  boolean result = super.add( e );
		  
		  if ( 1 == super.size() ) { 
			  setSelected( e );
		  }
		  return result;
	  }
	  
	  public void add( int index, T e ) {
		  super.add( index, e );
		  
		  if ( 1 == super.size() ) {
			  setSelected( e );
		  }
	  }    
	  
	  /**
	   * ArrayList.addAll appends every element of c, so the sizes match only when the collection
	   * was empty: empty plus [x, y] gives size 2 and selects x, while [a] plus [x, y] gives 3 and
	   * keeps a selected.
	   */
	  public boolean addAll( Collection<? extends T> c ) {
		boolean result = super.addAll( c );
		
			if ( result && c.size() == super.size() ) {
				setSelected( super.get( 0 ) );
			}
			return result;
	  }
	  
	  public boolean addAll( int index, Collection<? extends T> c ) {
			boolean result = super.addAll( index, c );
			
				if ( result && c.size() == super.size() ) {
					setSelected( super.get( 0 ) );
				}
				return result;
		  }  
	  
	  public void clear() {
		  super.clear();
		  setSelected( null );
	  }
	  
	  /**
	   * The selection is compared with equals, so removing any element equal to the selected one
	   * clears the selection.
	   */
	  public T remove( int index ) {
		  T result = super.remove( index );
		  
		  if ( result.equals( _selectedItem ) ) {
			  setSelected( null );
		  }
		  return result;
	  }
	  
	  /**
	   * Like remove(int), this clears the selection when o equals the selected element.
	   */
	  @SuppressWarnings("unchecked")
	  public boolean remove( Object o ) {
		  int index = super.indexOf( o );
		  boolean result = super.remove( o );
		  
		  if ( o.equals( _selectedItem ) ) {
			  setSelected( null );
		  }
		  return result;
	  }
	  
	  public boolean removeAll( Collection<?> c ) {
		  boolean result = super.removeAll( c );
		  // removeAll drops every element equal to a member of c, so the selection is cleared
		  // exactly when c contains it.
		  if ( _selectedItem != null && c.contains( _selectedItem ) ) {
			  setSelected( null );
		  }
		  return result;
	  }
	  
	  public boolean retainAll( Collection<?> c ) {
	      // Builds the list of elements that retainAll will drop by removing one occurrence of
	      // each member of c from a copy: for [a, b, d] retaining [a, d], [b] remains, so a
	      // selected b is cleared.
	      ArrayList<T> removedList = new ArrayList<T>( this );
	      
	      for( Object i : c ) {
	        removedList.remove( i );
	      }
	      boolean result = super.retainAll( c );
	      if ( _selectedItem != null && removedList.contains( _selectedItem ) ) {
	        setSelected( null );
	      }
	      return result;
	  }
	  
	  protected void removeRange( int fromIndex, int toIndex ) {
	      // Collects the elements from fromIndex inclusive to toIndex exclusive before they are
	      // removed, so the selection can be checked against them afterwards.
	      ArrayList<T> removedList = new ArrayList<T>( toIndex - fromIndex );
	      
	      for( int idx = fromIndex; idx < toIndex; idx++ ) {
	        removedList.add( super.get( idx ) );
	      }
	      super.removeRange( fromIndex, toIndex );
	      if ( _selectedItem != null && removedList.contains( _selectedItem ) ) {
	        setSelected( null );
	      }
	  }
	  
	  /**
	   * Reads the old element first so that, if it equals the selection, the selection moves to
	   * the new item.
	   */
	  public T set( int index, T item) {
		  T result = super.get( index );
		  super.set( index, item );
		  if ( result.equals( _selectedItem ) ) {
			  setSelected( item );
		  }
		  return result;
	  }  

	  public void setRef( Object field, int listIndex ) {
	    // do nothing...
	  }
	  
	  public void setRef( Object field, int listIndex, int fieldIndex ) {
	  	// do nothing...
	  }

	  /**
	    * Deserialize stream to the specified class
	    * 
	    * @param br : BinaryReader to read from
	    */
	  @Override
	  public ISerializable deserialize( BinaryReader br ) throws Exception {
	    // Uses a fresh context and a starting index of 0, then removes that context's map from
	    // DeserializationReplacementCache once the whole collection has been read.
	    DeserializationContext c = new DeserializationContext();
	    RefInt index = new RefInt( 0 );
	    ISerializable result = deserialize( br, index, c );
	    DeserializationReplacementCache.removeMap( c );
	    return result;
	  }
	  
	  /**
	   * Deserialize stream to the specified class
	   * 
	   * @param array : byte[] array containing serialized object
	   */
	  @Override
	  public ISerializable deserialize( byte[] array ) throws Exception {
	    ByteArrayInputStream memStream = new ByteArrayInputStream( array );
	    BinaryReader br = new BinaryReader( memStream );
	    ISerializable oReturn = deserialize( br );
	    br.close();
	    memStream.close();
	    return oReturn;
	  }
	  
	  /**
	    * Serialize the specified class to the stream
	    * 
	    * @param bw : BinaryWriter to write to
	    */
	  @Override
	  public void serialize( BinaryWriter bw ) throws Exception {
	    SerializationContext c = new SerializationContext();
	    serialize( bw, c );
	  }
	  
	  /**
	    * Serialize the specified class to the stream
	    * 
	    * @return On success, byte array
	    *         On failure, exception is thrown
	    */
	  @Override
	  public byte[] toByteArray() throws Exception {
	    // Serializes into an in-memory stream through serialize( BinaryWriter ), which supplies a
	    // fresh SerializationContext, and returns the bytes written.
	    ByteArrayOutputStream memStream = new ByteArrayOutputStream();
	    BinaryWriter bw = new BinaryWriter( memStream );
	    serialize( bw );
	    return memStream.toByteArray();
	  }
	  
	  
	  /**
	    * Returns class reference token for serialization
	    */
	  @Override
	  public long getDTOId() {
	    // -1 is this class's token; FieldValue returns 0.
	    return -1;
	  }
	  
	  /**
	    * Deserialize stream to the specified class
	    * 
	    * @param br : BinaryReader to read from
	    * @param index : unused
	    * @param c : DeserializationContext passed to the items
	    */
	  @Override
	  public ISerializable deserialize( BinaryReader br, RefInt index, DeserializationContext c ) throws Exception {
	    // Format, matching the writer below: an int count, then one flag byte per item. A nonzero
	    // flag is followed by a full item whose leading int and long are peeked with mark and
	    // reset, so the item's own deserialize can read them again; the long selects the type that
	    // SerializableMapper instantiates. A zero flag is followed by the int index of an item
	    // already read in this call, and that slot gets the same reference.
	    int count = br.readInt();
	    RefInt childIndex = new RefInt( 0 );
	    ArrayList<T> temp = new ArrayList<T>( count );
	    
	    int i;
	    // Filling every slot with null first lets set( i, ... ) and the lookups by index work.
	    for ( i = 0; i < count; i++ ) {
	      temp.add( null );
	    }
	    
	    for ( i = 0; i < count; i++ ) {
	      if ( br.readByte( ) != 0 )  {

	    	br.mark( 100 );
	    	int serialnumber = br.readInt();
	    	long nextID = br.readLong();
	    	br.reset();
	    	
	    	ISerializable oSerializable = SerializableMapper.getInstance().createDTO( nextID );
	        temp.set( i, (T)oSerializable.deserialize( br, childIndex, c ) );

	      } else {
	        int idx = br.readInt();
	        temp.set( i, temp.get( idx ) );
	      }
	    }
	    
	    // Builds a new collection from the items and selects the first one if any; the receiver is
	    // left unchanged.
	    return new ObservableCollection<T>( temp );
	  }

	  /**
	   * Serializes the collection with an empty list of already serialized items.
	   * @param bw binary writer
	   * @param c current serialization context
	   * @throws Exception
	   */
	    @Override
	  public void serialize( BinaryWriter bw, SerializationContext c ) throws Exception {
	      // With an empty list of already written items, no item becomes a back-reference, so
	      // every item is written in full after flag 1.
	      serialize( bw, new ArrayList( 0 ), c );
	  }
	    
	    /**
	     * Writes the element count, then a flag byte for each element: 0 followed by its index in
	     * serialized when serialized contains it, otherwise 1 followed by the element's own
	     * serialization. An element that is not ISerializable throws after the count and the
	     * earlier elements have already been written.
	     */
	    public void serialize( BinaryWriter bw, List<ISerializable> serialized, SerializationContext c ) throws Exception {
	      bw.write( super.size() );
	      Class<ISerializable> serializableType = ISerializable.class;
	      
	      for ( T i: this )
	      {
	        if ( !( serializableType.isAssignableFrom( i.getClass() ) ) ) {
	          throw new Exception( "Error serializing ObservableCollection<T> : T does not implement ISerializable" );
	        }
	        ISerializable iser = ( ISerializable )( i );
	        if ( serialized.contains( iser ) ) {
	          bw.write( (byte)0 ); // bookmarked item
	          bw.write( serialized.indexOf( iser ) );
	        } else { 
	          bw.write( (byte)1 ); // next object
	          iser.serialize( bw, c ); // write next object
	        }
	      }
	    }
	  
}
