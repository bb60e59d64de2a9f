/*
 * Holds a task type as an id and an optional code on top of ExtensibleObject, and converts it to
 * and from the binary form used by the ams.gelato.dto classes. Writing runs toByteArray, then
 * serialize(bw), then serialize(bw, c), which writes a reference index, the DTO id, a one-byte
 * presence header, the id, the code if set, and then the base class's data. Reading mirrors this
 * through deserialize(byte[]), deserialize(br) and deserialize(br, index, c), where one shared
 * context lets an object that repeats be written once and later met only by its index. After
 * reading, a subclass named by getClassName may take the place of the result.
 */
package ams.gaf.oxford.common.model.generated;

import ams.gelato.dto.BinaryReader;
import ams.gelato.dto.BinaryWriter;
import ams.gelato.dto.DeserializationContext;
import ams.gelato.dto.DeserializationReplacementCache;
import ams.gelato.dto.ISerializable;
import ams.gelato.dto.RefInt;
import ams.gelato.dto.SerializationContext;
import ams.gelato.types.Guid;

import aw.cello.foundation.extensibility.ExtensibleObject;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.workflow.mvvm.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class TaskType extends ExtensibleObject
{

	/**
	 * Code strings that match their own names; nothing in this class checks that Code holds one of
	 * them.
	 */
	public static final String TTEXTERIOR = "TTEXTERIOR";
	public static final String TTINSPECTION = "TTINSPECTION";
	public static final String TTPATROL = "TTPATROL";
	public static final String TTSUPERVISOR = "TTSUPERVISOR";
	public TaskType()
	{
	}

	public TaskType(TaskType oTaskType)
	{
		// copy ignores a null source, so new TaskType(null) keeps a fresh Guid as its id and a
		// null Code.
		this.copy(oTaskType);
	}

	/**
	 * Set to a new Guid so the id exists before any serialize call, which writes it with no
	 * presence bit.
	 */
	protected Guid _id = new Guid();
	public TaskType(Guid id, String Code)
	{
		_id = id;
		_Code = Code;
	}

	@Override
	public Object clone()
	{
		TaskType clone = new TaskType();
		clone.copy(this);
		return clone;
	}

	/**
	 * Shallow copy: the Guid and String references are shared with the source, then the base class
	 * copies its own state; a null source is ignored.
	 */
	public void copy(TaskType oTaskType)
	{
		if (oTaskType != null)
		{
			this._id = oTaskType._id;
			this._Code = oTaskType._Code;
			super.copy(oTaskType);
		}
	}

	/**
	 * Pulls values from the argument into this object through the setters, so overrides of setId
	 * or setCode run, unlike copy, which assigns the fields directly.
	 */
	public void syncTo(TaskType oTaskType)
	{
		if (oTaskType != null)
		{
			this.setId(oTaskType.getId());
			this.setCode(oTaskType.getCode());
			super.syncTo(oTaskType);
		}
	}

	protected String _Code;
	public Guid getId()
	{
		return _id;
	}

	public void setId(Guid id)
	{
		this._id = id;
	}

	public String getCode()
	{
		return _Code;
	}

	public void setCode(String Code)
	{
		this._Code = Code;
	}

	/**
	 * Written after every index so the reader knows which class the following bytes belong to.
	 */
	private static final long _dtoId = 100000006;
	public static long ID = _dtoId;
	public static Hashtable<String,Field> Extensions = new Hashtable<String,Field>();

	public long getDTOId()
	{
		return TaskType._dtoId;
	}

	public byte[] toByteArray() throws Exception
	{
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		BinaryWriter bw = new BinaryWriter(memStream);
		this.serialize(bw);
		return memStream.toByteArray();
	}

	public void serialize(BinaryWriter bw) throws Exception
	{
		SerializationContext c = new SerializationContext();
		this.serialize(bw, c);
	}

	public void serialize(BinaryWriter bw, SerializationContext c) throws Exception
	{
		// An object already written in this context is emitted only as its index and DTO id with
		// no fields, so a shared or cyclic reference is not written twice.
		if (c.contains(this, TaskType.class))
		{
			bw.write(c.indexOf(this, TaskType.class)); bw.writeLong(TaskType._dtoId);
		}

		else
		{
			// c.add returns the index given to this object; the reader registers the object under
			// the same index so later back-references can find it.
			bw.writeInt(c.add(this, TaskType.class));

			byte[] header = new byte[1];
			bw.writeLong(TaskType._dtoId);

			// Bit 1 marks a present Code; a null Code gives header 0 and the reader then skips the
			// string.
			if (_Code != null)
				header[0] |= 1;
			// header contains codes for optional fields
			bw.write(header);

			bw.writeGuid(_id);
			if (_Code != null)
				bw.write(_Code);
			// Base-class data comes after this class's fields, and deserialize reads them in the
			// same order.
			super.serialize(bw, c);
		}
	}

	public ISerializable deserialize(byte[] array) throws Exception
	{
		ByteArrayInputStream memStream = new ByteArrayInputStream(array);
		BinaryReader br = new BinaryReader(memStream);
		ISerializable oReturn = this.deserialize(br);
		br.close();
		memStream.close();
		return oReturn;
	}

	public ISerializable deserialize(BinaryReader br) throws Exception
	{
		DeserializationContext c = new DeserializationContext();
		// RefInt lets the nested deserialize hand back the index it read.
		RefInt index = new RefInt(0); // temporary var
		TaskType oTaskType = (TaskType)this.deserialize(br, index, c);
		// References that could not be resolved during the read are filled in only after the whole
		// graph is read; the replacement map is then dropped so it does not outlive this context.
		c.FulfilOwedReferences();
		//Now it's time to remove the replacements
		DeserializationReplacementCache.removeMap(c);
		return oTaskType;
	}

	@Override
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		TaskType tmp;
		index.setValue(br.readInt());
		// Index already registered: the DTO id is read and discarded and the earlier instance is
		// returned.
		if (c.containsIndex(index.getValue(), TaskType.class))
		{
			br.readLong();
			tmp = (TaskType)c.objectAt(index.getValue(), this.getClass());
		}
		else
		{
			// If we know the object isn't there
			if (c.getHighestReached() > index.getValue())
			{
				// An index below the highest reached that is still unregistered belongs to an
				// object whose read has not finished, because objects are added to the context
				// only after their fields are read; null lets the caller record an owed reference.
				br.readLong();
				tmp = null;
			}
			else
			{
				// Raising the high-water mark before the fields are read is what sends a
				// back-reference to this unfinished object into the branch above.
				c.setHighest(index.getValue());
				br.readLong();
				byte[] header = new byte[1];
				br.read(header, 0, 1);

				Guid oId = br.readGuid();
				String oCode = null;
				if ((header[0] & 1) > 0)
				{
					oCode = new String(br.readString());
				}
				// The base deserialize may move index on while reading nested objects, so the
				// original value is kept for registering this object.
				RefInt savedIndex = index.clone(); // we'll need this shortly
				TaskType oTaskType = new TaskType(oId, oCode);
				super.deserialize(br, index, c, oTaskType);
				// The object registered and returned is a copy of the one the base class filled
				// in.
				TaskType tmpTaskType = new TaskType(oTaskType);
				c.add(tmpTaskType, savedIndex);
				//Retrieve replacement extended object
				//If needed, create the extended object
				tmp = null;
				//get the FQName for the Extended object
				if (tmpTaskType != null && tmpTaskType.getClassName() != null)
				{
					//instantiate type if set (or use the same object otherwise)
					Class<?> __oCelloDtoBaseType = null;
					// The class name is looked up only under aw.extended.model; if the class is
					// missing, the base object is kept.
					try { __oCelloDtoBaseType = Class.forName("aw.extended.model." + tmpTaskType.getClassName()); } catch (ClassNotFoundException e) { }
					if (__oCelloDtoBaseType != null)
					{
						Constructor<?> ctor = null;
						try
						{
							ctor = __oCelloDtoBaseType.getConstructor(TaskType.class);
						}
						catch (Exception ex)
						{
							// no copy constructor: keep the base object
							ctor = null;
						}
						if (ctor != null)
							tmp = (TaskType)ctor.newInstance(tmpTaskType);
					}
				}
				// When a subclass instance was built, the replacement cache maps the base object
				// to it so later lookups resolve to the subclass.
				if (tmp != null)
					DeserializationReplacementCache.replaceObject(c, tmpTaskType, tmp);
				else
					tmp = tmpTaskType;
			}
		}
		return tmp;
	}

	/**
	 * None of TaskType's own fields hold DTOs, so no owed reference targets it and both setRef
	 * overloads do nothing.
	 */
	public void setRef(Object child, int fieldIndex)
	{
	}

	public void setRef(Object child, int fieldIndex, int arrayIndex)
	{
	}

	public Object createObservableList()
	{
		return new ObservableList<Object>();
	}

	public Boolean hasProperty(String name)
	{
		// Names are matched case-sensitively; any other name falls through to the base class.
		return name.equals("Id") ? Boolean.TRUE : name.equals("Code") ? Boolean.TRUE : super.hasProperty(name);
	}

	public Object getProperty(String name) throws RuntimeException
	{
		return name.equals("Id") ? this.getId() : name.equals("Code") ? this.getCode() : super.getProperty(name);
	}

	public void setProperty(String name, Object value) throws RuntimeException
	{
		if (name.equals("Id"))
		{
			this.setId((Guid)value);
		}
		else
		{
			if (name.equals("Code"))
			{
				this.setCode((String)value);
			}
			else
			{
				super.setProperty(name, value);
			}
		}
	}

	/**
	 * Id and Code are scalar, so indexed access to them throws; other names go to the base class.
	 */
	public void setIndexedProperty(String name, int index, Object value) throws RuntimeException
	{
		if (name.equals("Id"))
		{
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		}
		else
		{
			if (name.equals("Code"))
			{
				throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
			}
			else
			{
				super.setIndexedProperty(name, index, value);
			}
		}
	}

	/**
	 * Same rule as setIndexedProperty: Id and Code throw, and other names are delegated.
	 */
	public Object getIndexedProperty(String name, int index) throws RuntimeException
	{
		if (name.equals("Id"))
		{
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		}
		else
		{
			if (name.equals("Code"))
			{
				throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
			}
			else
			{
				return super.getIndexedProperty(name, index);
			}
		}
	}

}
