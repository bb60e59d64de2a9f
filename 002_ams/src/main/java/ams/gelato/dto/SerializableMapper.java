package ams.gelato.dto;

import ams.gelato.client.ILogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Responsible for creating deserialized (DTO) instance given the ID it Is registered with (corresponding
 * to its runtime type) during serialization. One can chain them. If created instance is null, the next one
 * in the chain is queried. If they come up with nothing, serialization just returns null for the object.
 */
public class SerializableMapper implements ISerializableMapper {
    /**
     * Lock shared by getInstance and setInstance, so a reader always gets a fully chained mapper
     * and never one mid-swap.
     */
    private static final Object _sync = new Object();
    private static ISerializableMapper _mapper;

    static {
        _mapper = new SerializableMapper();
    }

    public static ISerializableMapper getInstance() {
        synchronized (_sync) {
            return _mapper;
        }
    }

    /**
     * Changes singleton mapper object to the provided one. The replaced mapper is chained behind the new one.
     *
     * @param mapper Mapper to replace original.
     */
    public static void setInstance(ISerializableMapper mapper) {
        synchronized (_sync) {
            // Chain before publishing: once _mapper is assigned, other threads may query it, and
            // it must already fall back to the replaced mapper.
            mapper.setChainedMapper(_mapper);
            _mapper = mapper;
        }
    }

    private HashMap<Long, ISerializable> _typeList;
    private ISerializableMapper _previous;
    private ILogger _logger;

    private SerializableMapper() {
        _typeList = new HashMap<Long, ISerializable>();
        _previous = null;
        _logger = null;
    }

    @Override
    public <T extends ISerializable> void addDtoType(Class<T> dtoType) {
        // Read once so a concurrent setLogger cannot change the logger mid-call. When no logger is
        // set, problems are dropped silently.
        ILogger log = _logger;
        try {
            // Needs a public parameterless constructor. Otherwise the exception is caught below
            // and the type is simply not registered.
            Constructor<T> ctor = dtoType.getConstructor();
            //Creates instance using parameterless constructor to be used as pattern for deserializing future object
            T deserializer = ctor.newInstance();
            long dtoId = deserializer.getDTOId();
            // _typeList is the lock for both the map and _previous. setChainedMapper and createDTO
            // take the same lock.
            synchronized (_typeList) {
                ISerializable existingDto = _typeList.get(dtoId);

                // The first registration of an ID wins. A later type with the same ID is only
                // reported, never stored.
                if (existingDto != null) {
                    //Log warning, redundant DTO Ids detected in different types
                    String ncPackage = "?";
                    String ocPackage = "?";
                    Class<? extends ISerializable> ocls = existingDto.getClass(); //Old class with same ID
                    if (dtoType.getPackage() != null) {
                        ncPackage = dtoType.getPackage().getName();
                    }
                    if (ocls.getPackage() != null) {
                        ocPackage = ocls.getPackage().getName();
                    }
                    if (log != null) {
                        log.warn(String.format("Duplicate type ID (%d) detected (%s(%s) and %s(%s)); former is kept.",
                                dtoId, ocls.getName(), ocPackage, dtoType.getName(), ncPackage));
                    }
                } else if (_previous != null) {
                    //Check for overlap in previous serializers, warn if found
                    ISerializable chainedDto = _previous.createDTO(dtoId);

                    // An ID already answered further down the chain is not added here either, so
                    // lookups keep resolving to the older mapper's type.
                    if (chainedDto != null) {
                        //Log warning, redundant DTO Ids detected in different types
                        String ncPackage = "?";
                        String ocPackage = "?";
                        Class<? extends ISerializable> ocls = chainedDto.getClass(); //Old class with same ID
                        if (dtoType.getPackage() != null) {
                            ncPackage = dtoType.getPackage().getName();
                        }
                        if (ocls.getPackage() != null) {
                            ocPackage = ocls.getPackage().getName();
                        }
                        if (log != null) {
                            log.warn(String.format("Duplicate type ID (%d) detected (%s(%s) and %s(%s)); former is kept.",
                                    dtoId, ocls.getName(), ocPackage, dtoType.getName(), ncPackage));
                        }
                    } else {
                        _typeList.put(dtoId, deserializer);
                    }
                } else {
                    _typeList.put(dtoId, deserializer);
                }
            }
        } catch (Exception e) {
            // A null dtoType fails in getConstructor and lands here, so the "?" placeholders stand
            // in for its name and package.
            String typeName = "?";
            String typePackage = "?";
            if (dtoType != null) {
                typeName = dtoType.getName();
                if (dtoType.getPackage() != null) {
                    typePackage = dtoType.getPackage().getName();
                }
            }
            if (log != null) {
                log.error("Cannot enlist DTO (" + typeName + "(" + typePackage + "))", e);
            }
        }
    }

    @Override
    public void setChainedMapper(ISerializableMapper mapper) {
        synchronized (_typeList) {
            _previous = mapper;
        }
    }

    @Override
    public void setLogger(ILogger logger) {
        _logger = logger;
    }

    /**
     * Here this returns the registered pattern instance itself, shared by every caller. Returns
     * null when no mapper in the chain knows the ID.
     */
    @Override
    public ISerializable createDTO(long dtoId) {
        ISerializable deserializer = null;
        synchronized (_typeList) {
            deserializer = _typeList.get(dtoId);
            // The lookup walks the chain while still holding this mapper's lock.
            if (deserializer == null && _previous != null) {
                //If this mapper cannot handle it, let next one in chain process it.
                //If last one in chain cannot handle it, then it is not handled at all.
                deserializer = _previous.createDTO(dtoId);
            }
        }
        return deserializer;
    }
}
