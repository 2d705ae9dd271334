/*
 * Runs the IdcodeDao and ProductDao queries against the app's own database. setUp stores a user
 * name made unique with nanoTime under "userName", clears the products table and adds two
 * products, so counts depend only on what each test inserts. scan() adds one Idcode row for that
 * user with fixed fields apart from the code, bill, organisation and product number. The queries
 * then count, group, match and delete those rows by the same bill, the same "1" and "28" fields,
 * and the same user.
 */
package com.lorritra.mobilephone.syngenta.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The DAO queries the upload screens use, on a real database.
 */
@RunWith(RobolectricTestRunner.class)
public class IdcodeDaoTest {

	private Application app;
	private IdcodeDao dao;
	private String user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dao = IdcodeDao.getInstance(app);
		// A new name on every run keeps rows left in the database by earlier tests out of this
		// test's counts.
		user = "dao" + System.nanoTime();
		MyApp.shared.saveValueByKey("userName", user);
		// Emptying the products first makes the later getAll() size exactly the two products added
		// here.
		ProductDao.getInstance(app).delete();
		ProductDao.getInstance(app).add(new Product("101", "杀虫剂甲", "", "", "", "P101", "100ml×40瓶"));
		ProductDao.getInstance(app).add(new Product("203", "除草剂乙", "", "", "", "P203", "1L×12瓶"));
	}

	private void scan(String code, String billNo, String organId, String productNo) {
		// The "1", "28" and user fields here are the values the later getAll, isExist and delete
		// calls filter on.
		dao.add(new Idcode(code, billNo, organId, "", "", "", productNo, "", "", "1", "28", user, "", "1", "1",
				"2024-05-01 10:00:00", "", ""));
	}

	@Test
	public void productQueries() {
		assertEquals(2, ProductDao.getInstance(app).getAll().size());
		assertEquals("除草剂乙", ProductDao.getInstance(app).get("203").getName());
		assertNull(ProductDao.getInstance(app).get("999"));
		// delete() returns the number of rows it removed, here the two products added in setUp.
		assertEquals(2, ProductDao.getInstance(app).delete());
		assertTrue(ProductDao.getInstance(app).getAll().isEmpty());
	}

	@Test
	public void groupedCountsJoinTheProducts() {
		scan("81010000000001", "", "", "101");
		scan("81010000000002", "", "", "101");
		scan("82030000000001", "", "", "203");
		// No product has number 999, so this row has nothing to join.
		scan("89990000000001", "", "", "999");

		List<Idcode> groups = dao.getScanedGroupByNameSpecial(user);
		// Rows group by product number: 101 (two codes), 203 and 999 make three groups.
		assertEquals(3, groups.size());
		for (Idcode group : groups) {
			if ("101".equals(group.getProductNo())) {
				assertEquals("2", group.getNumber());
				assertEquals("杀虫剂甲", group.getProductName());
				assertEquals("100ml×40瓶", group.getProductspecial());
			} else if ("203".equals(group.getProductNo())) {
				assertEquals("1", group.getNumber());
			} else {
				// a code of no known product forms its own group with no product columns
				assertNull(group.getProductNo());
				assertEquals("1", group.getNumber());
			}
		}
		assertTrue(dao.isIdcodeExist("82030000000001", user));
		assertFalse(dao.isIdcodeExist("82030000000001", "other"));
		// Four rows were inserted for this user, and all four are removed.
		assertEquals(4, dao.delIdcodeByUser());
		assertTrue(dao.getIdcodeByUser().isEmpty());
	}

	@Test
	public void deletesMatchCodesBillAndOrgan() {
		scan("81010000000001", "B1", "", "101");
		scan("81010000000002", "B1", "", "101");
		// A code containing an apostrophe checks how the quoted list passed to delete() is read.
		scan("O'B", "B1", "", "101");
		scan("82030000000001", "", "ORG1", "203");
		scan("82030000000001", "", "ORG2", "203");

		// Three of the rows carry bill B1; the two rows with bill "" are not counted.
		assertEquals(3, dao.getAll("B1", "", "", "", "1", "28", user).size());
		assertTrue(dao.isExist("B1", "81010000000002", "", "", "1", "28", user));
		// the quoted list the upload screen builds: quotes doubled inside a literal
		assertEquals(2, dao.delete("'81010000000001','O''B'", "B1", "1", "28", user));
		// Only 81010000000002 is left under B1.
		assertEquals(1, dao.getAll("B1", "", "", "", "1", "28", user).size());

		// only the row of the given organisation goes
		assertEquals(1, dao.deleteByCodeAndOraganId("'82030000000001'", "ORG1", "1", "28", user));
		// The code 82030000000001 was stored twice, under ORG1 and ORG2; the ORG2 row survives.
		List<Idcode> left = dao.getAll("", "ORG2", "", "", "1", "28", user);
		assertEquals(1, left.size());
		assertTrue(dao.getAll("", "ORG1", "", "", "1", "28", user).isEmpty());
	}
}
