/*
 * Holds a list of OxfordTask objects on top of the Response fields, and reads and writes it on a
 * binary stream. Each task is written in place after a presence byte, using the same shared
 * context, so a task met twice is written only once. On reading, each task's type id is peeked so
 * that SerializableMapper can create the matching DTO, which then reads itself. A task not yet
 * built when referenced is left null and recorded as an owed reference, which the top-level
 * deserialize resolves after the whole graph is read. syncTo merges another instance's tasks and
 * syncs the ones both lists hold.
 */
package ams.cleaning.oxford.genresponses;

import ams.gaf.oxford.common.model.generated.OxfordTask;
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

public class TasksResponse extends Response implements Reflective {

    /**
     * May be null, and so may single entries; both cases are marked on the stream.
     */
    protected ObservableList<OxfordTask> _tasks;
    private static final long _dtoId = 120000001;
    public static long ID = _dtoId;

    public static Hashtable<String, Field> Extensions = new Hashtable<String, Field>();

    public TasksResponse() {
        super();
    }

    /**
     * Base fields come through the Response constructor from oResponse; the list is stored as
     * given, not copied.
     */
    public TasksResponse(ObservableList<OxfordTask> tasks, Response oResponse) {
        super(oResponse);
        _tasks = tasks;
    }

    @Override
    public Object clone() {
        // Shallow: the clone shares the same task list object as this instance.
        TasksResponse clone = new TasksResponse();
        clone.copy(this);
        return clone;
    }

    public TasksResponse(TasksResponse oTasksResponse) {
        copy(oTasksResponse);
    }

    /**
     * The list reference is shared rather than copied, then Response copies its own fields; a null
     * argument leaves this object unchanged.
     */
    public void copy(TasksResponse oTasksResponse) {
        if (oTasksResponse != null) {

            _tasks = oTasksResponse._tasks;

            super.copy(oTasksResponse);
        }
    }

    /**
     * Merges the other task list in place: tasks absent from the other list are dropped, tasks in
     * both are synced from the matching entry, and tasks only in the other list are appended. For
     * current [A, B] and other [B2, C], where B2 equals B, A is removed and B takes B2's state
     * through its own syncTo. C is then appended, giving [B, C]. A null other list counts as
     * empty.
     */
    public void syncTo(TasksResponse oTasksResponse) {
        if (oTasksResponse != null) {

            if (_tasks == null)
                _tasks = new ObservableList<OxfordTask>();
            ObservableList<OxfordTask> tasksCurrent = _tasks;
            ObservableList<OxfordTask> tasksChanges = oTasksResponse._tasks;
            if (tasksChanges == null)
                tasksChanges = new ObservableList<OxfordTask>();

            // Removal waits until the scan ends so the list is not changed while it is being
            // iterated.
            ObservableList<OxfordTask> tasksToRemove = new ObservableList<OxfordTask>();
            for (OxfordTask item : tasksCurrent) {
                if (!tasksChanges.contains(item)) {
                    tasksToRemove.add(item);
                }
            }

            tasksCurrent.removeAll(tasksToRemove);

            // Runs after removals, so only kept tasks are synced; each one is updated in place
            // rather than replaced, so holders of the object see the change.
            for (OxfordTask item : tasksCurrent) {
                int ix = tasksChanges.indexOf(item);
                if (ix > -1) {
                    item.syncTo(tasksChanges.get(ix));
                }
            }

            // Appended tasks are the other list's own objects, not copies, so both responses then
            // share them.
            for (OxfordTask item : tasksChanges) {
                if (!tasksCurrent.contains(item)) {
                    tasksCurrent.add(item);
                }
            }

            super.syncTo(oTasksResponse);
        }
    }

    public ObservableList<OxfordTask> getTasks() {
        return _tasks;
    }

    public void setTasks(ObservableList<OxfordTask> tasks) {
        _tasks = tasks;
    }

    @Override
    public long getDTOId() {
        return _dtoId;
    }

    @Override
    public byte[] toByteArray() throws Exception {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(memStream);
        serialize(bw);
        return memStream.toByteArray();
    }

    @Override
    public void serialize(BinaryWriter bw) throws Exception {
        // A fresh context means repeated references are tracked only within this one call.
        SerializationContext c = new SerializationContext();
        serialize(bw, c);
    }

    @Override
    public void serialize(BinaryWriter bw, SerializationContext c) throws Exception {
        // Already written in this pass: only the earlier index and the type id are emitted, so a
        // shared or cyclic reference is not written twice.
        if (c.contains(this, TasksResponse.class)) {
            bw.write(c.indexOf(this, TasksResponse.class));
            bw.writeLong(_dtoId);
        } else {
            // Registering before the fields are written means a task that refers back to this
            // response takes the short branch above.
            bw.writeInt(c.add(this, TasksResponse.class));
            int iIndex = 0;
            byte[] header = new byte[1];
            bw.writeLong(_dtoId);

            if (_tasks != null)
                header[0] |= 0x01;

            bw.write(header);

            if (_tasks != null) {
                bw.write("ObservableList`1");
                bw.write(_tasks.size());
                for (iIndex = 0; iIndex < _tasks.size(); iIndex++) {
                    // Each slot gets a presence byte: 0x01 followed by the task's serialized form,
                    // or 0 for a null entry, so nulls keep their position.
                    if (_tasks.get(iIndex) != null) {
                        bw.writeByte(0x01);
                        // The task writes through the same context, so a task that appears in two
                        // slots is written in full once and as a back-reference after that.
                        _tasks.get(iIndex).serialize(bw, c);
                    } else {
                        bw.writeByte(0);
                    }

                }
            }

            // Base Response fields follow this class's fields, and deserialize reads them at the
            // same point.
            super.serialize(bw, c);
        }

    }

    @Override
    public ISerializable deserialize(byte[] array) throws Exception {
        ByteArrayInputStream memStream = new ByteArrayInputStream(array);
        BinaryReader br = new BinaryReader(memStream);
        ISerializable oReturn = deserialize(br);
        br.close();
        memStream.close();
        return oReturn;

    }

    @Override
    public ISerializable deserialize(BinaryReader br) throws Exception {
        // Top-level entry: once the graph is read, owed references recorded for tasks not yet
        // built are resolved, and this context's replacement map is dropped.
        DeserializationContext c = new DeserializationContext();
        RefInt index = new RefInt(0);
        TasksResponse oTasksResponse = (TasksResponse) deserialize(br, index, c);
        c.FulfilOwedReferences();
        DeserializationReplacementCache.removeMap(c);
        return oTasksResponse;
    }

    @Override
    public ISerializable deserialize(BinaryReader br, RefInt index, DeserializationContext c) throws Exception {

        index.setValue(br.readInt());
        TasksResponse tmp;
        // Index already registered in this pass: the type id is consumed and the instance built
        // earlier is returned.
        if (c.containsIndex(index.getValue(), TasksResponse.class)) {
            long classID = br.readLong();
            tmp = (TasksResponse) c.objectAt(index.getValue(), this.getClass());
        } else {

            // An index below the highest one reached but not yet registered belongs to an object
            // still being built, so only its type id is consumed and null is returned for the
            // caller to record as owed.
            if (c.getHighestReached() > index.getValue()) {
                long classID = br.readLong();
                return null;
            }

            c.setHighest(index.getValue());

            int iIndex = 0;
            long classID = br.readLong();
            byte[] header = new byte[1];
            br.read(header, 0, 1);

            ObservableList<OxfordTask> oTasks = null;

            if ((header[0] & 0x01) > 0) {
                String genericArgument = br.readString();
                int iCount = br.readInt();
                // Filled with nulls first so each slot can be set by position, and a slot whose
                // task is still pending can stay null.
                oTasks = new ObservableList<OxfordTask>();
                for (iIndex = 0; iIndex < iCount; iIndex++) {
                    oTasks.add(null);
                }
                for (iIndex = 0; iIndex < iCount; iIndex++) {
                    byte notNull = br.readByte();
                    if (notNull == 0x01) {
                        RefInt childIndex = new RefInt(0);
                        // Peek the child's class id to create the matching DTO
                        br.mark(100);
                        // The child starts with its int index and long type id, 12 bytes in all,
                        // well within the mark limit of 100; reset rewinds so the child's own
                        // deserialize reads them again.
                        int childClassIDBlock = br.readInt();
                        long childClassID = br.readLong();
                        br.reset();
                        // The mapper creates an instance of the type matching that id. That
                        // instance then reads the child and returns the finished object, or null
                        // if the child is a back-reference to an object still being built.
                        ISerializable oSerializable = SerializableMapper.getInstance().createDTO(childClassID);
                        oTasks.set(iIndex, (OxfordTask) oSerializable.deserialize(br, childIndex, c));
                        // A null slot is pending. The owed reference records this object's index
                        // (not yet changed by the base read below), the child's index, field 0 and
                        // the slot number, so that FulfilOwedReferences can fill it in later.
                        if (oTasks.get(iIndex) == null) {
                            c.addOwedReference(index.getValue(), childIndex.getValue(), 0, TasksResponse.class, OxfordTask.class, iIndex);
                        }
                    } else
                        oTasks.set(iIndex, null);
                }

            }

            // Response.deserialize gets the same RefInt and may change it, so this object's index
            // is saved first and used to register it.
            RefInt savedIndex = index.clone();
            Response oResponse = (Response) new Response().deserialize(br, index, c);

            TasksResponse oTasksResponse = new TasksResponse(oTasks, oResponse);
            TasksResponse oTasksResponse1 = new TasksResponse(oTasksResponse);
            // Registers the finished instance under its own index and has the replacement cache
            // substitute it for the separately read base Response.
            c.add(oTasksResponse1, savedIndex);
            if(oResponse != null)
                DeserializationReplacementCache.replaceObject(c,oResponse,oTasksResponse1);

            tmp = null;

            // If the stored class name loads a subclass with a public constructor taking
            // TasksResponse, that subclass is built from the result and substituted. The class is
            // loaded without being initialized, and a missing class or constructor falls back to
            // the plain instance.
            if (oTasksResponse1 != null && oTasksResponse1.getClassName() != null) {
                Class __oCelloDtoBaseType = null;
                try { __oCelloDtoBaseType = Class.forName(oTasksResponse1.getClassName(), false, TasksResponse.class.getClassLoader()); } catch (ClassNotFoundException e) { }
                if (__oCelloDtoBaseType != null && TasksResponse.class.isAssignableFrom(__oCelloDtoBaseType)) {
                    Constructor ctor = null;
                    try {
                        ctor = __oCelloDtoBaseType.getConstructor(TasksResponse.class);
                    } catch (Exception e) {
                    }
                    if (ctor != null) {
                        tmp = (TasksResponse) ctor.newInstance(new Object[]{oTasksResponse1});
                    }
                }
            }

            if (tmp != null) {
                DeserializationReplacementCache.replaceObject(c, oTasksResponse1, tmp);

            } else
                tmp = oTasksResponse1;
        }
        return tmp;
    }

    @Override
    public void setRef(Object child, int fieldIndex) {

        // Field index 0 stands for the task list and assigns the whole list; any other index is
        // ignored.
        switch (fieldIndex) {

            case 0:
                _tasks = (ObservableList<OxfordTask>) child;
                break;
        }

    }

    @Override
    public void setRef(Object child, int fieldIndex, int arrayIndex) {


    }

    @Override
    public Object createObservableList() {
        return new ObservableList<Object>();
    }

    @Override
    public Boolean hasProperty(String name) {

        // Only "Tasks" is handled here; every other name goes to Response.
        if (name.equals("Tasks"))
            return true;
        else
            return super.hasProperty(name);
    }

    @Override
    public Object getProperty(String name) throws RuntimeException {

        if (name.equals("Tasks"))
            return this.getTasks();
        else
            return super.getProperty(name);

    }

    @Override
    public void setProperty(String name, Object value) throws RuntimeException {

        if (name.equals("Tasks"))
            this.setTasks((ObservableList<OxfordTask>) value);
        else
            super.setProperty(name, value);

    }

    @Override
    public void setIndexedProperty(String name, int index, Object value) throws RuntimeException {

        // The list must already exist and index must lie within its size; the task is replaced,
        // not inserted.
        if (name.equals("Tasks"))
            this.getTasks().set(index, (OxfordTask) value);
        else
            super.setIndexedProperty(name, index, value);

    }

    @Override
    public Object getIndexedProperty(String name, int index) throws RuntimeException {

        if (name.equals("Tasks"))
            return this.getTasks().get(index);
        else
            return super.getIndexedProperty(name, index);

    }

}
