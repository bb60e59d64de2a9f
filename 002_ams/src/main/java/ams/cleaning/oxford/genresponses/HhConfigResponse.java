/*
 * Builds a response message that carries one handheld configuration object on top of the base
 * Response fields, and converts it to and from a binary form. The writer emits a reference index,
 * the DTO id, a one-byte null mask, the config object, then the base fields, using a
 * SerializationContext so an object already written appears only as index and id. The reader
 * follows the same order with a DeserializationContext. When the config object is still being
 * built, it records an owed reference that setRef later fills. It may return a subclass named by
 * the decoded class name. The property methods expose the config by the name "HhConfig" and reject
 * indexed access to it.
 */
package ams.cleaning.oxford.genresponses;

import ams.gaf.oxford.common.model.generated.HhConfig;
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

public class HhConfigResponse extends Response implements Reflective
{
	/**
	 * Written after each reference index; readers peek it to choose the class via
	 * SerializableMapper, so it must match on both ends.
	 */
	private static final long _dtoId = 120000007L;
	public static long ID = _dtoId;
	public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

	protected HhConfig _hhConfig;

	public HhConfigResponse()
	{
	}

	public HhConfigResponse(HhConfig hhConfig, Response oResponse)
	{
		super(oResponse);
		_hhConfig = hhConfig;
	}

	@Override
	public Object clone()
	{
		HhConfigResponse clone = new HhConfigResponse();
		clone.copy(this);
		return clone;
	}

	public HhConfigResponse(HhConfigResponse oHhConfigResponse)
	{
		copy(oHhConfigResponse);
	}

	public void copy(HhConfigResponse oHhConfigResponse)
	{
		if (oHhConfigResponse != null)
		{
			// Only the reference is copied, so both responses share one HhConfig instance.
			this._hhConfig = oHhConfigResponse._hhConfig;
			super.copy(oHhConfigResponse);
		}
	}

	public void syncTo(HhConfigResponse oHhConfigResponse)
	{
		if (oHhConfigResponse != null)
		{
			// Unlike a list merge, syncTo replaces the config reference outright, including with
			// null when the other has none.
			this.setHhConfig((HhConfig)oHhConfigResponse.getHhConfig());
			super.syncTo(oHhConfigResponse);
		}
	}

	public HhConfig getHhConfig()
	{
		return _hhConfig;
	}

	public void setHhConfig(HhConfig hhConfig)
	{
		if (_hhConfig != null)
		{
		}
		_hhConfig = hhConfig;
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
		// An object already written in this context is emitted as index and DTO id only, so
		// repeated or cyclic references stay finite.
		if (c.contains(this, HhConfigResponse.class))
		{
			// write reference index
			bw.write(c.indexOf(this, HhConfigResponse.class));

			// and this is how we're going to figure out the type of object that it is
			bw.writeLong(_dtoId);
		}
		else
		{
			// write reference index
			bw.writeInt(c.add(this, HhConfigResponse.class));

			// Bit 1 of the header marks a non-null config; the reader reads the config only when
			// this bit is set.
			byte[] header = new byte[1];
			// write dto id
			bw.writeLong(_dtoId);

			if (_hhConfig != null)
				header[0] |= 1;


				// write value types
			bw.write(header);

			if (_hhConfig != null) // non-zero non-null reference type - serialise
			{
				_hhConfig.serialize(bw, c);
			}
			// Base fields come after the config, matching the order deserialize reads them.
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
		HhConfigResponse oHhConfigResponse = (HhConfigResponse)deserialize(br, index, c);
		// Runs after the whole graph is read so that owed references, recorded when the config was
		// still under construction, can be filled through setRef.
		c.FulfilOwedReferences();

		DeserializationReplacementCache.removeMap(c);
		return oHhConfigResponse;
	}

	@Override
	public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception
	{
		// read reference index of this object
		index.setValue(br.readInt());

		HhConfigResponse tmp;
		HhConfigResponse oHhConfigResponse;

		// for forward and back reference checking
		if (c.containsIndex(index.getValue(), HhConfigResponse.class))
		{
			br.readLong();
			// Index already known: the DTO id is skipped and the stored instance is returned.
			tmp = (HhConfigResponse)c.objectAt(index.getValue(), getClass());
		}
		else if (c.getHighestReached() > index.getValue())
		{
			br.readLong();
			// Index lower than the highest reached but not yet stored means this object is still
			// being built higher up the graph; returning null makes the caller owe a reference.
			tmp = null;
		}
		else
		{

			c.setHighest(index.getValue());
			br.readLong();

			byte[] header = new byte[1];

			// read value types
			br.read(header, 0, 1);
			HhConfig oHhConfig = null;

			if ((header[0] & 1) > 0) // field is not null
			{
				//  check for back reference
				RefInt childIndex = new RefInt(0);
				// Peeks the child's index and DTO id to pick its class, then resets so the child's
				// own deserialize reads them again.
				br.mark(100);
				br.readInt();
				long nextID = br.readLong();
				br.reset();

				ISerializable oSerializable = SerializableMapper.getInstance().createDTO(nextID);
				oHhConfig = (HhConfig)oSerializable.deserialize(br, childIndex, c);
				// A null result marks a forward or cyclic reference; the owed entry uses field
				// index 0, which setRef maps to the config.
				if (oHhConfig == null)
					c.addOwedReference(index.getValue(), childIndex.getValue(), 0, HhConfigResponse.class, HhConfig.class);

			}

			// Kept because the base Response read rewrites index; this object is registered under
			// the index read first.
			RefInt savedIndex = index.clone();
			Response oResponse = (Response)new Response().deserialize(br, index, c);

			oHhConfigResponse = new HhConfigResponse(oHhConfig, oResponse);
			HhConfigResponse oHhConfigResponseCopy = new HhConfigResponse(oHhConfigResponse);
			c.add(oHhConfigResponseCopy, savedIndex);
			// References already mapped to the separately built base object are redirected to the
			// combined copy.
			if (oResponse != null)
				DeserializationReplacementCache.replaceObject(c, oResponse, oHhConfigResponseCopy);
			tmp = null;
			// If the decoded class name names a subclass with a constructor taking this type, that
			// subclass replaces the copy in the cache and is returned instead.
			if (oHhConfigResponseCopy != null && oHhConfigResponseCopy.getClassName() != null)
			{
				Class<?> baseType = null;
				try { baseType = Class.forName(oHhConfigResponseCopy.getClassName(), false, HhConfigResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
				if (baseType != null && HhConfigResponse.class.isAssignableFrom(baseType))
				{
					Constructor<?> ctor = null;
					try
					{
						ctor = baseType.getConstructor(HhConfigResponse.class);
					}
					catch (Exception ex)
					{
					}
					if (ctor != null)
					{
						tmp = (HhConfigResponse)ctor.newInstance(oHhConfigResponseCopy);
					}
				}
			}

			if (tmp != null)
			{
				DeserializationReplacementCache.replaceObject(c, oHhConfigResponseCopy, tmp);
			}
			else
				tmp = oHhConfigResponseCopy;
		}
		return tmp;
	}

	@Override
	public void setRef(Object child, int fieldIndex)
	{
		switch (fieldIndex)
		{
			case 0:
				_hhConfig = (HhConfig)child;
				// The owed reference targets the object registered during deserialize, which may
				// since have been replaced, so the config is also set on the replacement the
				// caller ends up holding.
				HhConfigResponse newTmp = (HhConfigResponse)DeserializationReplacementCache.getReplacement(this);
				newTmp.setHhConfig((HhConfig)child);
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
		return (new ObservableList<HhConfig>());
	}

	@Override
	public Boolean hasProperty(String name)
	{
		if (name.equals("HhConfig"))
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
		if (name.equals("HhConfig"))
		{
			return getHhConfig();
		}
		else
		{
			return super.getProperty(name);
		}
	}

	@Override
	public void setProperty(String name, Object value) throws RuntimeException
	{
		if (name.equals("HhConfig"))
		{
			setHhConfig((HhConfig)value);
		}
		else
			super.setProperty(name, value);
	}

	@Override
	public void setIndexedProperty(String name, int index, Object value)
	{
		// The config is a single object, not a list, so indexed access by this name throws.
		if (name.equals("HhConfig"))
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		else
			super.setIndexedProperty(name, index, value);
	}

	@Override
	public Object getIndexedProperty(String name, int index)
	{
		if (name.equals("HhConfig"))
		{
			throw new RuntimeException(new Exception(String.format("Not indexed property: %s", name)));
		}
		else
		{
			return super.getIndexedProperty(name, index);
		}
	}
}
