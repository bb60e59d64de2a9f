/*
 * Declares path-based read, write and existence checks on an object's properties, plain or indexed
 * by position, for serializable model objects; every accessor may throw an unchecked exception.
 */
package aw.cello.core.model.interfaces;

import ams.gelato.dto.ISerializable;

public interface Reflective extends ISerializable {
    public Boolean hasProperty(String path);

    public Object getProperty(final String path) throws RuntimeException;

    public void setProperty(final String path, final Object obj) throws RuntimeException;

    public Object getIndexedProperty(final String path, int index) throws RuntimeException;

    public void setIndexedProperty(final String path, int index, final Object obj) throws RuntimeException;
}
