/*
 * Tests the system-management drawer screens: organisations, stores, roles, accounts and
 * equipment. Each test opens one menu row through system() and edits through the app's lists,
 * editors and choice dialogs. It then checks the redisplayed rows, ShopServer's stored data, or
 * the last request ShopServer recorded under a given name. Saves that reach the server later are
 * awaited by polling lastRequest for a key of the expected request before the data is asserted.
 * choose() wraps the repeated editor step: open a choice dialog from a row, tick one entry, then
 * confirm.
 */
package com.cybezo.rtsp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.rtsp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServer;

/** Drawer "系統管理": organisations, stores, roles, accounts and equipment. */
public class SystemManageTest extends AdminTest {

    @Test
    public void orgAddedRenamedReorderedDeletedAndSaved() throws Exception {
        system("組織管理");
        ListView list = top().findViewById(R.id.listView);
        // Opens 北區 to check that its child 新北 is listed, then goes back to the top level before
        // adding.
        tapRow(list, "北區");
        row((ListView) top().findViewById(R.id.listView), "新北");
        top().findViewById(R.id.button_back).performClick();
        top().findViewById(R.id.button_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText_cotent)).setText("中區");
        add.findViewById(R.id.button_ok).performClick();
        row(list, "中區");
        // button_edit switches the list into edit mode, where the rows have editable names, sort
        // handles and delete buttons.
        top().findViewById(R.id.button_edit).performClick();
        ((EditText) row(list, "北區").findViewById(R.id.editText_content)).setText("北部");
        View handle = row(list, "中區").findViewById(R.id.button_sort);
        int[] at = new int[2];
        int[] origin = new int[2];
        // Both locations are in window coordinates; subtracting the list's origin gives the
        // handle's position inside the list, and half the handle's size gives its centre.
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Drags 中區's handle up by two row heights. With 南區 then deleted, the expected order is 中區
        // first and 北部 second.
        drag(list, at[0] - origin[0] + handle.getWidth() / 2f, y, y - 2 * row(list, "北部").getHeight(), false);
        tapInRow(list, "南區", R.id.button_delete);
        // Deleting a row asks for confirmation, and that dialog's OK removes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        top().findViewById(R.id.button_ok).performClick();
        // Waits until the ORGUpdate request carries orgids[0][orgseq], the field that holds the
        // new order, before reading the orgs.
        waitFor(() -> ShopServer.lastRequest("ORGUpdate").containsKey("orgids[0][orgseq]"));
        // The new 中區 gets orgid 5, while the rename keeps orgid 1 and its children 台北 (3) and 新北
        // (4). The deleted 南區 (orgid 2) is gone.
        assertEquals("[{\"orgid\":5,\"orgname\":\"中區\"},{\"orgid\":1,\"orgname\":\"北部\",\"children\":"
                + "[{\"orgid\":3,\"orgname\":\"台北\"},{\"orgid\":4,\"orgname\":\"新北\"}]}]",
                ShopServer.data().getJSONArray("orgs").toString());
    }

    @Test
    public void storeEditedWithItsOrgAndSaved() throws Exception {
        system("店點管理");
        ListView list = top().findViewById(R.id.listView);
        tapInRow(list, "中山店", R.id.button_edit);
        View editor = top();
        // linearLayoutAll opens the organisation picker dialog for the store.
        editor.findViewById(R.id.linearLayoutAll).performClick();
        Dialog orgs = ShadowDialog.getLatestDialog();
        tapRow((ListView) orgs.findViewById(R.id.listView), "南區");
        orgs.findViewById(R.id.button_ok).performClick();
        ((EditText) editor.findViewById(R.id.editText_cotent0)).setText("中山旗艦店");
        // button_switch flips the store's status, so the saved store has storestatus 0 and its row
        // shows 停用.
        editor.findViewById(R.id.button_switch).performClick();
        editor.findViewById(R.id.button_ok).performClick();
        View saved = row(list, "中山旗艦店");
        assertNotNull(find(saved, "南區"));
        assertNotNull(find(saved, "停用"));
        JSONObject store = ShopServer.data().getJSONObject("stores").getJSONObject("1001");
        // orgid 2 is 南區, the organisation picked in the dialog.
        assertEquals(2, store.getInt("orgid"));
        assertEquals(0, store.getInt("storestatus"));
    }

    @Test
    public void roleAddedFromAPresetWithOrgsAndStores() throws Exception {
        system("權限管理");
        ListView list = top().findViewById(R.id.listView);
        // Waits for the 店員 row, so the list has loaded before a new role is added.
        row(list, "店員");
        top().findViewById(R.id.button_add).performClick();
        frame();
        View editor = top();
        ((EditText) editor.findViewById(R.id.editText_name)).setText("區經理");
        choose(editor, R.id.linearLayoutDefaultRight, "店長");
        // Organisation rows in the choice dialog read parent>child, so "北區>台北" picks 台北.
        choose(editor, R.id.linearLayoutAssignOrg, "北區>台北");
        choose(editor, R.id.linearLayoutAssignStore, "信義店");
        editor.findViewById(R.id.button_ok).performClick();
        row(list, "區經理");
        // The new role is read at index 3, after the three roles already held.
        JSONObject role = ShopServer.data().getJSONArray("roles").getJSONObject(3);
        assertEquals("區經理", role.getString("name"));
        assertEquals(0, role.getInt("Org_v"));
        assertEquals(4, role.getInt("Storeid_Store_v"));
        // 3 is 台北's orgid, and 1002 is 信義店's store id.
        assertEquals("[3]", role.getJSONArray("orgids").toString());
        assertEquals("[\"1002\"]", role.getJSONArray("storeids").toString());
    }

    @Test
    public void roleWithoutANameIsRefused() {
        system("權限管理");
        row((ListView) top().findViewById(R.id.listView), "店員");
        top().findViewById(R.id.button_add).performClick();
        frame();
        top().findViewById(R.id.button_ok).performClick();
        // A blank name is caught in the app: a notice is shown and no RoleModify request reaches
        // the server.
        assertTrue(dialogShows("名稱必須填寫"));
        assertNull(ShopServer.lastRequest("RoleModify"));
    }

    @Test
    public void assignedStoresNotYetPagedInAreKept() throws Exception {
        JSONObject stores = ShopServer.data().getJSONObject("stores");
        org.json.JSONArray mine = ShopServer.data().getJSONObject("users").getJSONObject("demo").getJSONArray("stores");
        for (int i = 0; i < 50; i++) {
            // Each copy is parsed from 1002's JSON text, so the 50 stores 3000..3049 (分店0..分店49)
            // are separate objects that differ only in name.
            stores.put(String.valueOf(3000 + i), new JSONObject(stores.getJSONObject("1002").toString()).put("storename", "分店" + i));
            // Adds the same ids to the demo user's stores, which puts them in the store list the
            // role editor pages through.
            mine.put(String.valueOf(3000 + i));
        }
        // Role index 2 is 店員; 3049 is the last added store, so it sits beyond the first page of
        // the store dialog.
        ShopServer.data().getJSONArray("roles").getJSONObject(2).getJSONArray("storeids").put("3049");
        system("權限管理");
        tapInRow((ListView) top().findViewById(R.id.listView), "店員", R.id.button_edit);
        View editor = top();
        // Waits for both the RoleDetail request and the name field filled with 店員, so the editor
        // holds the role's data before the store dialog opens.
        waitFor(() -> ShopServer.lastRequest("RoleDetail") != null && "店員".equals(((EditText) editor.findViewById(R.id.editText_name)).getText().toString()));
        editor.findViewById(R.id.linearLayoutAssignStore).performClick();
        frame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the first page is brought in (中山店 is on it); OK is pressed without scrolling to
        // 分店49.
        row((ListView) dialog.findViewById(R.id.listView), "中山店");
        dialog.findViewById(R.id.button_ok).performClick();
        editor.findViewById(R.id.button_ok).performClick();
        waitFor(() -> ShopServer.lastRequest("RoleModify") != null);
        // 3049 was never shown, yet the save must keep it after 1001.
        assertEquals("[\"1001\",\"3049\"]", ShopServer.data().getJSONArray("roles").getJSONObject(2).getJSONArray("storeids").toString());
    }

    @Test
    public void searchFilteredRoleRowOpensThatRole() throws Exception {
        system("權限管理");
        ListView list = top().findViewById(R.id.listView);
        // Waits for the full list before typing the filter.
        row(list, "Super User");
        ((EditText) top().findViewById(R.id.editText_search)).setText("店");
        // The filter "店" leaves exactly two rows.
        waitFor(() -> list.getCount() == 2);
        tapInRow(list, "店員", R.id.button_edit);
        waitFor(() -> ShopServer.lastRequest("RoleDetail") != null);
        // roleid 3 belongs to 店員, so the tapped filtered row opened its own role.
        assertEquals("3", ShopServer.lastRequest("RoleDetail").get("roleid"));
        assertEquals("店員", ((EditText) top().findViewById(R.id.editText_name)).getText().toString());
    }

    @Test
    public void accountsListed() {
        system("帳號管理");
        View night = row((ListView) top().findViewById(R.id.listView), "夜班店員");
        // One row shows the account's login name, its role and its phone number.
        assertNotNull(find(night, "night"));
        assertNotNull(find(night, "店員"));
        assertNotNull(find(night, "0912-000-103"));
    }

    @Test
    public void accountEditedAndAnEmptyNameRefused() {
        system("帳號管理");
        ListView list = top().findViewById(R.id.listView);
        tapInRow(list, "夜班店員", R.id.button_edit);
        View editor = top();
        ((EditText) editor.findViewById(R.id.editText_name)).setText(" ");
        editor.findViewById(R.id.button_ok).performClick();
        assertTrue(dialogShows("請輸入姓名"));
        assertNull(ShopServer.lastRequest("UserDetailModify"));
        // Closes the notice so the same editor can be corrected and saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        ((EditText) editor.findViewById(R.id.editText_name)).setText("晚班店員");
        // button_switch flips the account's status, and the saved row then shows 停用.
        editor.findViewById(R.id.button_switch).performClick();
        ((EditText) editor.findViewById(R.id.editText_phone)).setText("0912-999-103");
        editor.findViewById(R.id.button_ok).performClick();
        View saved = row(list, "晚班店員");
        assertNotNull(find(saved, "停用"));
        assertNotNull(find(saved, "0912-999-103"));
    }

    @Test
    public void nvrRenamedAndChannelEdited() throws Exception {
        system("設備管理");
        AdapterView<?> list = top().findViewById(R.id.listView);
        tapInRow(list, "一樓主機", R.id.button_edit);
        // The editor's arguments can be saved with the activity's state.
        Parcel parcel = Parcel.obtain();
        // Bundle.writeToParcel throws if any argument cannot be written to a Parcel, and that
        // throw fails the test; the parcel is only a scratch buffer and is recycled straight
        // after.
        home.getSupportFragmentManager().findFragmentByTag("RecordDetail").getArguments().writeToParcel(parcel, 0);
        parcel.recycle();
        ((EditText) top().findViewById(R.id.editText_cotent0)).setText("一樓NVR");
        top().findViewById(R.id.button_ok).performClick();
        // Tapping the renamed NVR opens its channel list, in the same list view.
        tapRow(list, "一樓NVR");
        tapInRow(list, "大門", R.id.button_edit);
        ((EditText) top().findViewById(R.id.editText_cotent0)).setText("正門");
        // button_switch flips the channel's alert setting, saved as chalert 1.
        top().findViewById(R.id.button_switch).performClick();
        top().findViewById(R.id.button_ok).performClick();
        // Waits for ChannelModify to carry channels[0][chid] before reading the stored cameras.
        waitFor(() -> ShopServer.lastRequest("ChannelModify").containsKey("channels[0][chid]"));
        JSONObject store = ShopServer.data().getJSONObject("stores").getJSONObject("1001");
        assertEquals("一樓NVR", store.getJSONObject("nvrs").getString("N01"));
        // Camera index 1 of store 1001 is the 大門 channel.
        JSONObject door = store.getJSONArray("cameras").getJSONObject(1);
        assertEquals("正門", door.getString("chname"));
        assertEquals(1, door.getInt("chalert"));
    }

    /** Drawer "系統管理", then the menu row. */
    private void system(String item) {
        drawer("系統管理");
        tapRow((ListView) top().findViewById(R.id.listView), item);
    }

    /** Taps the editor row that opens a choice dialog, ticks the row showing text, and presses OK. */
    private static void choose(View editor, int rowId, String text) {
        // frame() runs after the click so the choice dialog exists before it is looked up, and
        // again after OK so the editor reflects the pick.
        editor.findViewById(rowId).performClick();
        frame();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow((ListView) dialog.findViewById(R.id.listView), text);
        dialog.findViewById(R.id.button_ok).performClick();
        frame();
    }
}
