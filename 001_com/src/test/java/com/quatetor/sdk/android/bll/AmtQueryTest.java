/*
 * Tests the table calls of AmtQuery. Before each test three dishes are saved into a table unique
 * to the test instance: tea with 3 stars, rice with 5, noodles with 4. names() fetches rows by a
 * condition query and renders each as "name:stars" joined by spaces, so every assertion fixes both
 * which rows match and their order. Query objects chain their where clauses, joined by whereOr or
 * whereAnd, along with columns, sort and limit.
 */
package com.quatetor.sdk.android.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetor.sdk.android.SdkCase;
import com.quatetor.sdk.android.bll.module.AmtObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AmtQueryTest extends SdkCase {

    private final String table = unique("Dish");

    private static AmtObject dish(String name, int stars) {
        AmtObject dish = new AmtObject();
        dish.put("name", name);
        dish.put("stars", stars);
        return dish;
    }

    /**
     * Asserts that the error is null first, so a failed fetch fails the test here rather than
     * showing up as an empty list.
     */
    private String names(AmtQuery query) throws Exception {
        Answer answer = ask(a -> new AmtQuery().fetchDatasByCondtions(app, table, query, a));
        assertNull(answer.error);
        List<String> names = new ArrayList<>();
        for (AmtObject dish : answer.objects) {
            names.add(dish.get("name") + ":" + dish.get("stars"));
        }
        return String.join(" ", names);
    }

    @Before
    public void saveThreeDishes() throws Exception {
        ArrayList<AmtObject> dishes = new ArrayList<>(List.of(dish("tea", 3), dish("rice", 5), dish("noodles", 4)));
        assertEquals("ok", ask(a -> new AmtQuery().saveData(app, table, dishes, a)).outcome());
    }

    @Test
    public void savedObjectsComeBackByConditionsFieldsSortAndLimit() throws Exception {
        // stars > 3 OR name = tea matches all three dishes. Sorting by stars descending gives
        // rice:5 noodles:4 tea:3, and the limit "2" keeps the first two.
        assertEquals("rice:5 noodles:4", names(new AmtQuery().whereGreaterThan("stars", 3).whereOr()
                .whereEqualTo("name", "tea").addQueryColum("name").addQueryColum("stars").setSort("stars", "desc")
                .setLimit("2")));
        // stars >= 4 gives rice and noodles; excluding rice leaves noodles.
        assertEquals("noodles:4", names(new AmtQuery().whereGreaterThanOrEqualTo("stars", 4).whereAnd()
                .whereNotEqualTo("name", "rice")));
        // Bounds of different number types, double 4.5 and long 3, still compare with the integer
        // column: 3 < stars < 4.5 matches noodles alone.
        assertEquals("noodles:4", names(new AmtQuery().whereLessThan("stars", 4.5).whereAnd().whereGreaterThan("stars", 3L)));
        // With rice excluded and a null sort direction, the expected result is ascending by stars:
        // tea:3 then noodles:4.
        assertEquals("tea:3 noodles:4", names(new AmtQuery().whereNotContainedIn("name", new ArrayList<>(List.of("rice")))
                .setSort("stars", null)));
    }

    @Test
    public void oneQueryObjectKeepsTheValuesOfEachRequest() throws Exception {
        // One AmtQuery starts two requests without waiting between them. Each answer must still
        // carry its own results, so the object may not let the second call overwrite the first
        // call's table or data.
        AmtQuery query = new AmtQuery();
        Answer fetched = new Answer();
        Answer saved = new Answer();
        query.fetchDatasByCondtions(app, table, new AmtQuery().whereEqualTo("name", "tea"), fetched);
        query.saveData(app, unique("Drink"), new ArrayList<>(List.of(dish("juice", 2))), saved);
        assertEquals("ok", fetched.await().outcome());
        assertEquals("tea", fetched.objects.get(0).get("name"));
        assertEquals("ok", saved.await().outcome());
    }

    @Test
    public void objectsAreEditedUpdatedAndDeleted() throws Exception {
        // Sets stars to 1 on tea. Then tea is renamed and rice is deleted, leaving green tea:1 and
        // noodles:4 ascending by stars.
        AmtQuery edit = new AmtQuery().whereEqualTo("name", "tea").setEditColumns("stars", 1);
        assertEquals("ok", ask(a -> new AmtQuery().editData(app, table, edit, a)).outcome());
        HashMap<String, Object> columns = new HashMap<>();
        columns.put("name", "green tea");
        assertEquals("ok", ask(a -> new AmtQuery().updateData(app, table, columns, "name = ?", new String[] {"tea"}, a))
                .outcome());
        AmtQuery rice = new AmtQuery().whereContainedIn("name", new ArrayList<>(List.of("rice")));
        assertEquals("ok", ask(a -> new AmtQuery().deleteData(app, table, rice, a)).outcome());
        assertEquals("green tea:1 noodles:4", names(new AmtQuery().setSort("stars", "asc")));
    }

    @Test
    public void objectsAreFetchedByTheGivenSql() throws Exception {
        // Only tea (3) and noodles (4) have stars below 5. Ordering by name puts noodles first,
        // and stars comes back as an Integer, so it equals 3.
        AmtQuery sql = new AmtQuery().addFetchTableName(table)
                .setSql("select name, stars from " + table + " where stars < 5 order by name");
        Answer answer = ask(a -> new AmtQuery().fetchDatasBySql(app, sql, a));
        assertEquals(2, answer.objects.size());
        assertEquals("noodles", answer.objects.get(0).get("name"));
        assertEquals(3, answer.objects.get(1).get("stars"));
    }

    @Test
    public void missingArgumentsAndServerFailuresReachTheCallback() throws Exception {
        // A null table and an empty data list are refused by the SDK before sending. A table that
        // does not exist yields the server's "not found" message through the callback.
        assertEquals("表名和数据都不能为空!", ask(a -> new AmtQuery().saveData(app, null, new ArrayList<>(), a)).outcome());
        assertEquals("数据都不能为空!", ask(a -> new AmtQuery().saveData(app, table, new ArrayList<>(), a)).outcome());
        String failure = ask(a -> new AmtQuery().fetchDatasByCondtions(app, table + "x", new AmtQuery(), a)).outcome();
        assertTrue(failure, failure.startsWith("Table \"" + table + "x\" not found"));
    }
}
