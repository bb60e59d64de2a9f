package ams.gelato.client.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoBaseTest {
	static class Item {
		long id;
		String name;
		Integer qty;

		Item(String name, Integer qty) {
			this.name = name;
			this.qty = qty;
		}
	}

	/** A plugin's DAO: no key column of its own, so DaoBase adds _autoId. */
	static class ItemDao extends DaoBase<Item, Long> {
		ItemDao(String file) {
			super(file, Item.class, Long.class);
		}

		@Override
		protected void setupSchema() {
			setTableName("item");
			addColumnDefinition("name", String.class, false);
			addColumnDefinition("qty", Integer.class, true);
			addConstructorPropertyName("name");
			addConstructorPropertyName("qty");
			addIndex(new String[] {"name"});
		}

		@Override
		protected Item construct(CursorReader cursor) {
			return new Item(cursor.getString(0), cursor.getInt(1));
		}

		@Override
		protected void map(Item object, CursorWriter target) {
			target.put("name", object.name);
			target.put("qty", object.qty);
		}

		@Override
		protected Long getId(Item object) {
			return object.id;
		}

		@Override
		protected void setId(Item object, long value) {
			object.id = value;
		}
	}

	private static String names(ArrayList<Item> items) {
		StringBuilder sb = new StringBuilder();
		for (Item i : items) {
			sb.append(i.name).append(i.qty).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void daoStoresUpdatesFindsAndDeletesAlsoInTransactions() throws Exception {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("plugin.db");
		file.getParentFile().mkdirs();
		Database.setDefaultDatabaseFilename(file.getPath());
		final ItemDao dao = new ItemDao(file.getPath());
		dao.createSchema();

		final Item mop = new Item("mop", 2), bucket = new Item("bucket", 5), cloth = new Item("cloth", 1);
		dao.insert(mop);
		dao.insert(bucket);
		assertTrue(mop.id > 0 && bucket.id > mop.id);

		mop.qty = 7;
		dao.update(mop);
		assertEquals(Integer.valueOf(7), dao.getById(mop.id).qty);
		SearchCriteria many = SearchCriteria.where("qty", SearchCriteria.GREATER, 1).and("name", SearchCriteria.NOT_EQUAL, "cloth");
		assertEquals("mop7 bucket5", names(dao.find(many, SortCriteria.orderBy("name", false))));
		assertEquals("bucket5", names(dao.find(SearchCriteria.where("name", SearchCriteria.LIKE, "b%"))));

		Database.transaction(new DbTransaction() {
			@Override
			public void run() throws Exception {
				dao.insert(cloth);
				dao.delete(bucket);
			}
		});
		assertEquals("cloth1 mop7", names(dao.find(SortCriteria.orderBy("name", true))));
		assertNull(dao.getById(bucket.id));
		assertEquals("cloth", dao.getById(cloth.id).name);

		// a failing transaction leaves nothing behind.
		try {
			Database.transaction(new DbTransaction() {
				@Override
				public void run() throws Exception {
					dao.deleteById(mop.id);
					throw new IllegalStateException("abort");
				}
			});
		} catch (IllegalStateException expected) {
		}
		assertTrue(dao.contains(mop.id));
		dao.delete(SearchCriteria.where("qty", SearchCriteria.LESS_OR_EQUAL, 1));
		assertEquals("mop7", names(dao.getAll()));
		assertFalse(dao.containsAny(SearchCriteria.where("name", SearchCriteria.EQUAL, "cloth")));
	}
}
