/*
 * Builds a response message that carries a list of equipment items on top of the base Response
 * fields, and converts it to and from a binary form. Serialization writes a reference index, the
 * DTO id, a one-byte null mask, the list, then the base fields, using a SerializationContext so an
 * object already written is emitted only as index and id. Deserialization reads the same layout
 * and uses a DeserializationContext to resolve shared and cyclic references. It may return a
 * subclass named by the decoded class name. syncTo merges another response's list into this one,
 * and the property methods expose the list by the name "Equipments".
 */
package ams.cleaning.oxford.genresponses;

import ams.gaf.oxford.common.model.generated.OxfordEquipment;
import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializableMapper;
import ams.gelato.dto.SerializationContext;

import aw.cello.core.model.interfaces.Reflective;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class EquipmentsResponse extends Response implements Reflective
{
	/**
	 * Written after the reference index of every serialized instance; readers peek it to pick the
	 * concrete class through SerializableMapper, so writer and reader must agree on it.
	 */
	private static final long _dtoId = 120000008L;
	public static long ID = _dtoId;
	public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

	protected ObservableList<OxfordEquipment> _equipments;

	public EquipmentsResponse()
	{
	}

	public EquipmentsResponse(ObservableList<OxfordEquipment> equipments, Response oResponse)
	{
		super(oResponse);
		_equipments = equipments;
	}

	@Override
	public Object clone()
	{
		EquipmentsResponse clone = new EquipmentsResponse();
		// copy assigns the list reference, so the clone and the source share one list, and changes
		// to its items are seen through both.
		clone.copy(this);
		return clone;
	}

	public EquipmentsResponse(EquipmentsResponse oEquipmentsResponse)
	{
		copy(oEquipmentsResponse);
	}

	public void copy(EquipmentsResponse oEquipmentsResponse)
	{
		if (oEquipmentsResponse != null)
		{
			this._equipments = oEquipmentsResponse._equipments;
			super.copy(oEquipmentsResponse);
		}
	}

	/**
	 * Makes this list match the other one in place: items missing from the other are removed,
	 * items in both are synced, and new ones are appended. Example: current [A,B], changes [B,C]
	 * gives [B,C], with B synced from the other's B. Matching uses OxfordEquipment.equals, not
	 * identity.
	 */
	public void syncTo(EquipmentsResponse oEquipmentsResponse)
	{
		if (oEquipmentsResponse != null)
		{
			if (_equipments == null)
			{
				_equipments = new ObservableList<OxfordEquipment>();
			}
			ObservableList<OxfordEquipment> equipmentsCurrent = this._equipments;
			ObservableList<OxfordEquipment> equipmentsChanges = oEquipmentsResponse._equipments;
			if (equipmentsChanges == null)
			{
				equipmentsChanges = new ObservableList<OxfordEquipment>();
			}
			ObservableList<OxfordEquipment> equipmentsToRemove = new ObservableList<OxfordEquipment>();
			for (OxfordEquipment item : equipmentsCurrent)
			{
				if (!equipmentsChanges.contains(item))
				{
					equipmentsToRemove.add(item);
				}
			}
			// Removal is done after the scan rather than inside it, because removing from a list
			// while iterating it with for-each would throw.
			equipmentsCurrent.removeAll(equipmentsToRemove);
			for (OxfordEquipment item : equipmentsCurrent)
			{
				int ix = equipmentsChanges.indexOf(item);
				if (ix > -1)
				{
					item.syncTo(equipmentsChanges.get(ix));
				}
			}
			// Added items are the other response's own instances, not copies, so both responses
			// then hold them.
			for (OxfordEquipment item : equipmentsChanges)
			{
				if (!equipmentsCurrent.contains(item))
				{
					equipmentsCurrent.add(item);
				}
			}
			super.syncTo(oEquipmentsResponse);
		}
	}

	public ObservableList<OxfordEquipment> getEquipments()
	{
		return _equipments;
	}

	public void setEquipments(ObservableList<OxfordEquipment> equipments)
	{
		_equipments = equipments;
	}

	@Override
	public long getDTOId()
	{
		return _dtoId;
	}

	@Override
	public byte[] toByteArray() throws Exception
	{
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
		serialize(bw);
		return memStream.toByteArray();
	}

	@Override
	public void serialize(BinaryWriter bw) throws Exception
	{
		SerializationContext c = new SerializationContext();
		serialize(bw, c);
	}

	@Override
	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
	{
		// An object already written in this context is emitted only as its index and DTO id, so
		// shared instances and cycles do not loop or repeat.
		if (c.contains(this, EquipmentsResponse.class))
		{
			// write reference index
			bw.write(c.indexOf(this, EquipmentsResponse.class));

			// and this is how we're going to figure out the type of object that it is
			bw.writeLong(_dtoId);
		}
		else
		{
			// write reference index
			bw.writeInt(c.add(this, EquipmentsResponse.class));

			// Bit 1 marks a non-null list; the reader keys on this bit alone, so an empty list
			// still sets it and round-trips as empty rather than null.
			byte[] header = new byte[1];
			// write dto id
			bw.writeLong(_dtoId);

			if (_equipments != null)
				header[0] |= 1;


				// write value types
			bw.write(header);

			//check if array is null and write as appropriate

			if (_equipments != null) // field is non-null and non-zero value type
			{
				// write array class name
				bw.write("ObservableList`1");
				// Layout after the type name is the count, then per slot a flag byte and, if 1,
				// the item. Example: [X, null, Y] gives count 3, then 1 X, 0, 1 Y.
				bw.write(_equipments.size());
				// switch to individual
				for (int iIndex = 0; iIndex < _equipments.size(); iIndex++)
				{
					if (_equipments.get(iIndex) != null)
					{
						// write oxfordequipment
						bw.writeByte(1);
						_equipments.get(iIndex).serialize(bw, c);
					}
					else
						bw.writeByte(0);
				}
			}
			// Base Response fields follow this class's fields, and deserialize reads them in the
			// same order.
			super.serialize(bw, c);
		}
	}

	@Override
	public ISerializable deserialize(byte[] array) throws Exception
	{
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);

		ISerializable oReturn = deserialize(br);

		br.close();
		memStream.close();

		return oReturn;
	}

	@Override
	public ISerializable deserialize(BinaryReader br) throws Exception
	{
		DeserializationContext c = new DeserializationContext();
		RefInt index = new RefInt(0);
		EquipmentsResponse oEquipmentsResponse = (EquipmentsResponse)deserialize(br, index, c);
		// Runs only after the whole graph is read, filling slots that were left null because their
		// object was still being built.
		c.FulfilOwedReferences();

		DeserializationReplacementCache.removeMap(c);
		return oEquipmentsResponse;
	}

	@Override
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		// read reference index of this object
		index.setValue(br.readInt());

		EquipmentsResponse tmp;
		EquipmentsResponse oEquipmentsResponse;

		// for forward and back reference checking
		if (c.containsIndex(index.getValue(), EquipmentsResponse.class))
		{
			br.readLong();
			// Index already registered: the DTO id is skipped and the earlier instance is
			// returned, so both references point to one object.
			tmp = (EquipmentsResponse)c.objectAt(index.getValue(), getClass());
		}
		else if (c.getHighestReached() > index.getValue())
		{
			br.readLong();
			// Index below the highest reached but not yet registered means the object is still
			// being built higher up the graph; null is returned so the caller records an owed
			// reference.
			tmp = null;
		}
		else
		{

			c.setHighest(index.getValue());
			br.readLong();

			byte[] header = new byte[1];

			// read value types
			br.read(header, 0, 1);
			ObservableList<OxfordEquipment> oEquipments = null;

			if ((header[0] & 1) > 0) // field is not null
			{
				// array class name
				br.readString();

				// array size
				int iCount = br.readInt();

				oEquipments = new ObservableList<OxfordEquipment>();
				int iIndex;
				// Placeholders give the list its full size first, so an owed reference can later
				// set any slot by position.
				for (iIndex = 0; iIndex < iCount; iIndex++)
					oEquipments.add(null); // need to do this in case of back references

				for (iIndex = 0; iIndex < iCount; iIndex++)
				{
					byte notNull = br.readByte();

					if (notNull == 1)
					{
						// check for back reference
						RefInt childIndex = new RefInt(0);
						// Peeks the child's index and DTO id to create the right concrete class,
						// then resets so the child reads its own header again.
						br.mark(100);
						br.readInt();
						long nextID = br.readLong();
						br.reset();

						ISerializable oSerializable = SerializableMapper.getInstance().createDTO(nextID);
						oEquipments.set(iIndex, (OxfordEquipment)oSerializable.deserialize(br, childIndex, c));

						if (oEquipments.get(iIndex) == null)
							c.addOwedReference(index.getValue(), childIndex.getValue(), 0, EquipmentsResponse.class, OxfordEquipment.class, iIndex);

					}
					else
						oEquipments.set(iIndex, null);
				}
			}

			// Saved because the base Response read overwrites index; this object must be
			// registered under its own index.
			RefInt savedIndex = index.clone();
			Response oResponse = (Response)new Response().deserialize(br, index, c);

			oEquipmentsResponse = new EquipmentsResponse(oEquipments, oResponse);
			EquipmentsResponse oEquipmentsResponseCopy = new EquipmentsResponse(oEquipmentsResponse);
			c.add(oEquipmentsResponseCopy, savedIndex);
			// The base object was built separately, so references already mapped to it are
			// redirected to this combined copy.
			DeserializationReplacementCache.replaceObject(c, oResponse, oEquipmentsResponseCopy);
			tmp = null;
			// If the decoded class name names a subclass with a constructor taking this type, that
			// subclass is built and registered as a replacement; otherwise the copy is returned.
			if (oEquipmentsResponseCopy != null && oEquipmentsResponseCopy.getClassName() != null)
			{
				Class<?> baseType = null;
				try { baseType = Class.forName(oEquipmentsResponseCopy.getClassName(), false, EquipmentsResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
				if (baseType != null && EquipmentsResponse.class.isAssignableFrom(baseType))
				{
					Constructor<?> ctor = null;
					try
					{
						ctor = baseType.getConstructor(EquipmentsResponse.class);
					}
					catch (Exception ex) {}
					if (ctor != null)
					{
						tmp = (EquipmentsResponse)ctor.newInstance(oEquipmentsResponseCopy);
					}
				}
			}

			if (tmp != null)
			{
				DeserializationReplacementCache.replaceObject(c, oEquipmentsResponseCopy, tmp);
			}
			else
				tmp = oEquipmentsResponseCopy;
		}
		return tmp;
	}

	@Override
	public void setRef(Object child, int fieldIndex)
	{
		switch (fieldIndex)
		{
			case 0:
				_equipments = (ObservableList)child;
				break;
		}
	}

	@Override
	public void setRef(Object child, int fieldIndex, int arrayIndex)
	{
		switch (fieldIndex)
		{
			case 0:
				break;
		}
	}

	@Override
	public Object createObservableList()
	{
		return (new ObservableList<OxfordEquipment>());
	}

	@Override
	public Boolean hasProperty(String name)
	{
		if (name.equals("Equipments"))
		{
			return true;
		}
		else
		{
			return super.hasProperty(name);
		}
	}

	@Override
	public Object getProperty(String name) throws RuntimeException
	{
		if (name.equals("Equipments"))
		{
			return getEquipments();
		}
		else
		{
			return super.getProperty(name);
		}
	}

	@Override
	public void setProperty(String name, Object value) throws RuntimeException
	{
		if (name.equals("Equipments"))
		{
			setEquipments((ObservableList<OxfordEquipment>)value);
		}
		else
		{
			super.setProperty(name, value);
		}
	}

	@Override
	public void setIndexedProperty(String name, int index, Object value) throws RuntimeException
	{
		if (name.equals("Equipments"))
		{
			getEquipments().set(index, (OxfordEquipment)value);
		}
		else
		{
			super.setIndexedProperty(name, index, value);
		}
	}

	@Override
	public Object getIndexedProperty(String name, int index) throws RuntimeException
	{
		if (name.equals("Equipments"))
		{
			return getEquipments().get(index);
		}
		else
		{
			return super.getIndexedProperty(name, index);
		}
	}
}
