/*
 * Tests the context utilities through JUnit: beans built from a JSON file by BeanSession, objects
 * made by the JSON and reflection factories, an id-keyed store and list, and eviction of idle
 * logged-in users. Tests that need input write it into the JUnit temp directory, so no files carry
 * over between tests. The login test reaches a private field and a nested runnable by reflection,
 * so the class's own eviction loop can run with a short idle time.
 */
package org.caldedex.util.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.IdIndex;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.util.DefaultObjectFactory;
import org.caldedex.util.HKFList;
import org.caldedex.util.JsonFileObjectFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextTest {

	/**
	 * Public with a no-argument constructor, so the factories can make it from its class name
	 * alone; the package-private constructor lets the store tests set an id directly.
	 */
	public static class Item implements IdIndex {
		private String id;
		private int size;
		private Item child;

		public Item() {}
		Item(String id) { this.id = id; }
		@Override
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public int getSize() { return size; }
		public void setSize(int size) { this.size = size; }
		public Item getChild() { return child; }
		public void setChild(Item child) { this.child = child; }
	}

	/**
	 * Concrete store over Item; getTClass gives the generic base its element type.
	 */
	static class Store extends DatabaseBasic<Item> {
		@Override
		protected Class<Item> getTClass() { return Item.class; }
	}

	@TempDir
	Path dir;

	/**
	 * Runs once before any test; the new instance is thrown away, so only what its constructor
	 * does matters.
	 */
	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void beanSessionBuildsBeansFromJson() throws Exception {
		File file = dir.resolve("beans.json").toFile();
		// Three definitions: leaf with id l and size 2, root with id r whose child property names
		// leaf, and each with prototype scope.
		Files.write(file.toPath(), ("{\"leaf\":{\"class\":\"" + Item.class.getName() + "\",\"parameters\":{\"id\":\"l\",\"size\":2}},"
				+ "\"root\":{\"class\":\"" + Item.class.getName() + "\",\"parameters\":{\"id\":\"r\"},\"properties\":{\"child\":\"leaf\"}},"
				+ "\"each\":{\"class\":\"" + Item.class.getName() + "\",\"scope\":\"prototype\"}}").getBytes(StandardCharsets.UTF_8));
		assertEquals(3, BeanSession.getInstance().build(file).size());
		Item root = BeanSession.getBean("root");
		assertEquals("r", root.getId());
		assertEquals(2, root.getChild().getSize());
		// root has no scope, and the test expects the same instance on every lookup.
		assertSame(root, BeanSession.getBean("root"));
		assertNotSame(BeanSession.getBean("each"), BeanSession.getBean("each"));
		// An unknown name gives null rather than an exception.
		assertNull(BeanSession.getBean("unknown"));
	}

	@Test
	void objectFactoriesCreateConfiguredObjects() throws Exception {
		File file = dir.resolve("objects.json").toFile();
		// item is a singleton with size 4 and an inline child built from leaf, whose id is the
		// placeholder {#size}; the test expects it filled from the enclosing size, so the child id
		// becomes "4".
		Files.write(file.toPath(), ("{\"item\":{\"class\":\"" + Item.class.getName() + "\",\"scope\":\"singleton\","
				+ "\"parameters\":{\"size\":{\"value\":4}},"
				+ "\"properties\":{\"child\":{\"id\":\"leaf\",\"parameters\":{\"id\":{\"value\":\"{#size}\"}}}}},"
				+ "\"each\":{\"class\":\"" + Item.class.getName() + "\",\"parameters\":{\"size\":{\"value\":4}},"
				+ "\"properties\":{\"child\":{\"id\":\"leaf\",\"parameters\":{\"id\":{\"value\":\"{#size}\"}}}}},"
				+ "\"leaf\":{\"class\":\"" + Item.class.getName() + "\"}}").getBytes(StandardCharsets.UTF_8));
		JsonFileObjectFactory factory = new JsonFileObjectFactory();
		factory.build(file);
		Item item = (Item) factory.createObject("item", null);
		assertEquals(4, item.getSize());
		assertEquals("4", item.getChild().getId());
		assertSame(item, factory.createObject("item", null));
		// one call's members stay with that call
		Item once = (Item) factory.createObject("each", Map.of("size", "9"));
		assertEquals("9", once.getChild().getId());
		// A later call with null members falls back to the configured size 4, showing the 9 from
		// the call above did not stick.
		Item later = (Item) factory.createObject("each", null);
		assertEquals(4, later.getSize());
		assertEquals("4", later.getChild().getId());

		Map<String, Object> members = new HashMap<>();
		members.put("size", "9");
		// The string "9" is expected to land in the int size field.
		Item made = (Item) new DefaultObjectFactory().createObject(Item.class.getName(), members);
		assertEquals(9, made.getSize());
		assertNull(new DefaultObjectFactory().createObject("no.such.Class", members));
	}

	@Test
	void storeKeepsIdsUnique() {
		Store store = new Store();
		// The second "a" is refused as a duplicate id, so only 2 of the 3 items are added.
		assertEquals(2, store.addBeans("db", new Item("a"), new Item("b"), new Item("a")));
		assertTrue(store.isExists("db", "a"));
		assertEquals("b", store.getBean("db", "b").getId());
		assertTrue(store.removeBean("db", "a"));
		assertFalse(store.isExists("db", "a"));
		// A store name that was never filled gives null.
		assertNull(store.getBean("other", "b"));

		// HKFList refuses a duplicate id in the same way the store does.
		HKFList<Item> list = new HKFList<>("l");
		assertTrue(list.add(new Item("x")));
		assertFalse(list.add(new Item("x")));
		assertEquals("x", list.getById("x").getId());
	}

	@Test
	void loginUsersAreEvictedAfterTheirIdleTime() throws Exception {
		LoginUsers<String> users = new LoginUsers<>();
		users.saveLoginUser("ann", "Ann");
		assertEquals("Ann", users.getLoginUser("ann"));

		// run the class's own eviction loop with a short idle time
		Field idle = LoginUsers.class.getDeclaredField("timeBetweenEvictionRunsMillis");
		idle.setAccessible(true);
		// 100 ms idle time, so the eviction runs within the test's sleeps.
		idle.setInt(users, 100);
		Class<?> release = Class.forName(LoginUsers.class.getName() + "$ReleaseRunnable");
		Constructor<?> constructor = release.getDeclaredConstructor(LoginUsers.class);
		constructor.setAccessible(true);
		Thread thread = new Thread((Runnable) constructor.newInstance(users));
		thread.setDaemon(true);
		thread.start();
		// Polls every 20 ms for at most 50 rounds, about one second, and stops early once the user
		// is gone.
		for (int i = 0; i < 50 && users.getLoginUser("ann") != null; i++) {
			Thread.sleep(20);
		}
		// kept alive while read, evicted once idle
		Thread.sleep(400);
		// 400 ms with no reads is four idle periods of 100 ms.
		assertNull(users.getLoginUser("ann"));
	}
}
