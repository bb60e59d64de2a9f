package ams.gelato.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import ams.cleaning.oxford.genresponses.Response;
import ams.cleaning.oxford.genresponses.ResponseCode;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.gaf.oxford.common.model.generated.CelloDtoBase;
import ams.gaf.oxford.common.model.generated.OxfordBuilding;
import ams.gaf.oxford.common.model.generated.OxfordTask;
import ams.gaf.oxford.common.model.generated.User;
import ams.gelato.types.DateTime;
import ams.gelato.types.Guid;
import aw.cello.foundation.extensibility.fields.Field;
import aw.cello.foundation.extensibility.values.FieldValue;
import aw.cello.foundation.workflow.mvvm.ObservableList;

public class BinaryFormatTest
{
	@Test
	public void shortsLongStringsAndDatesComeBackAsWritten() throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++)
		{
			text.append((char) ('a' + i % 26));
		}
		text.append('\u00e9');
		Date date = new Date(1700000000123L);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(out);
		writer.writeShort(0x1234);
		writer.write((short) -2);
		writer.writeString(text.toString());
		writer.writeDate(date);

		byte[] bytes = out.toByteArray();
		assertEquals(0x34, bytes[0]);
		assertEquals(0x12, bytes[1]);
		// .NET length prefix: 7-bit groups, least significant first
		assertEquals((byte) (201 & 127 | 128), bytes[4]);
		assertEquals((byte) 1, bytes[5]);

		BinaryReader reader = new BinaryReader(new ByteArrayInputStream(bytes));
		assertEquals(0x1234, reader.readUnsignedShort());
		assertEquals(-2, reader.readShort());
		assertEquals(text.toString(), reader.readString());
		assertEquals(date, reader.readDate());
	}

	@Test
	public void oxfordResponsesComeBackThroughTheMapper() throws Exception
	{
		// registered as OxfordCleaningApp.addDtoTypes does, plus the responses read here
		for (Class type : Arrays.asList(OxfordBuilding.class, OxfordTask.class, User.class, UserResponse.class, TasksResponse.class))
		{
			SerializableMapper.getInstance().addDtoType(type);
		}
		Guid buildingId = Guid.newGuid();
		OxfordBuilding building = new OxfordBuilding("Tower", "ON", "Toronto", "1 King St", "M5H 1A1", new CelloDtoBase(buildingId));
		User user = new User("UTCLEANER", "C100", "Ann Cleaner", building, new CelloDtoBase(Guid.newGuid()));
		byte[] bytes = new UserResponse(user, new Response(ResponseCode.OK)).toByteArray();

		UserResponse back = (UserResponse) SerializableMapper.getInstance().createDTO(UserResponse.ID).deserialize(bytes);
		assertEquals(ResponseCode.OK, back.getCode());
		assertEquals("C100", back.getUser().getCode());
		assertEquals("Ann Cleaner", back.getUser().getName());
		assertEquals(buildingId, back.getUser().getBuildingInfo().getId());
		assertEquals("M5H 1A1", back.getUser().getBuildingInfo().getPostalCode());

		ObservableList<OxfordTask> tasks = new ObservableList<OxfordTask>();
		tasks.add(new OxfordTask(1, "Lobby floors", 3, "TTPATROL", new CelloDtoBase(Guid.newGuid())));
		tasks.add(new OxfordTask(2, "Parking lot", 4, "TTEXTERIOR", new CelloDtoBase(Guid.newGuid())));
		bytes = new TasksResponse(tasks, new Response(ResponseCode.OK)).toByteArray();

		TasksResponse tasksBack = (TasksResponse) SerializableMapper.getInstance().createDTO(TasksResponse.ID).deserialize(bytes);
		assertEquals(2, tasksBack.getTasks().size());
		assertEquals("Parking lot", tasksBack.getTasks().get(1).getName());
		assertEquals("TTEXTERIOR", tasksBack.getTasks().get(1).getType());
		assertEquals(tasks.get(0).getId(), tasksBack.getTasks().get(0).getId());
		assertEquals(Integer.valueOf(4), tasksBack.getTasks().get(1).getFileIndex());
	}

	@Test
	public void guidComesBackWhenTheStreamDeliversItInPieces() throws Exception
	{
		Guid id = Guid.newGuid();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(out);
		writer.writeGuid(id);
		writer.writeInt(7);
		byte[] bytes = out.toByteArray();

		// a network stream hands over what has arrived so far
		BinaryReader reader = new BinaryReader(new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 5),
				new ByteArrayInputStream(bytes, 5, bytes.length - 5)));
		assertEquals(id, reader.readGuid());
		assertEquals(7, reader.readInt());
	}

	@Test
	public void datesFormatAndParseRightOnTwoThreadsAtOnce() throws Exception
	{
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++)
		{
			final DateTime date = new DateTime(new Date(1700000000123L + t * 400L * 86400000L));
			final String text = date.toString(), utc = date.toUTCString();
			threads[t] = new Thread(() -> {
				for (int n = 0; n < 20000 && wrong.isEmpty(); n++)
				{
					try
					{
						if (!text.equals(date.toString()) || !utc.equals(date.toUTCString()) || DateTime.parse(text).getTime() != date.getTime())
							wrong.add(text);
					}
					catch (Exception e)
					{
						wrong.add(e.toString());
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads)
		{
			t.join();
		}
		assertTrue(wrong.toString(), wrong.isEmpty());
	}

	@Test
	public void dtosHashByIdKnowTheirPropertiesAndCopyExtensionValues() throws Exception
	{
		Guid id = Guid.newGuid();
		assertTrue(new HashSet<CelloDtoBase>(Arrays.asList(new CelloDtoBase(id))).contains(new CelloDtoBase(id)));

		User user = new User("UTCLEANER", "C100", "Ann Cleaner", null, new CelloDtoBase(id));
		assertTrue(user.hasProperty("Code") && user.hasProperty("ModifiedDate"));
		assertFalse(user.hasProperty("Colour"));

		Field colour = new Field("Colour") {
			public FieldValue createFieldValue(Object value) { return null; }
			public Class<?> getFieldType() { return String.class; }
			public FieldValue createFieldValueFromBase(FieldValue baseValue) { return null; }
		};
		FieldValue value = new FieldValue();
		value.setField(colour);
		value.setValue("red");
		user.getExtensionValues().put("Colour", value);
		FieldValue copied = ((User) user.clone()).getExtensionValues().get("Colour");
		assertEquals("red", copied.getValue());
		assertEquals(colour, copied.getField());
	}

	@Test
	public void anUnknownExtendedClassNameKeepsTheBaseObject() throws Exception
	{
		CelloDtoBase dto = new CelloDtoBase(Guid.newGuid());
		dto.setClassName("CleaningArea");
		CelloDtoBase back = (CelloDtoBase) new CelloDtoBase().deserialize(dto.toByteArray());
		assertEquals(CelloDtoBase.class, back.getClass());
		assertEquals(dto.getId(), back.getId());

		OxfordTask task = new OxfordTask(1, "Lobby floors", 3, "TTPATROL", new CelloDtoBase(Guid.newGuid()));
		task.setClassName("CleaningTask");
		assertEquals("Lobby floors", ((OxfordTask) new OxfordTask().deserialize(task.toByteArray())).getName());
	}
}
