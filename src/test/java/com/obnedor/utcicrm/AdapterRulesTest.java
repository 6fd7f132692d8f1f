/*
 * Robolectric tests of two local-table rules. A pending PM call inserted again under the same
 * ticket number replaces its earlier row. deleteSaveJobs removes save jobs whose sync count has
 * reached the retry ceiling and keeps those below it.
 */
package com.obnedor.utcicrm;

import static org.junit.Assert.assertEquals;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local tables' rules the list screens and the sync rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    @Test
    public void repeatedTicketReplacesItsRow() {
        PendingDBAapter pending = new PendingDBAapter(StandInServer.context());
        // The same ticket PM26101 is stored twice with different bank names, so only the second
        // name may remain.
        for (String account : new String[]{"Old Bank", "New Bank"}) {
            pending.insertPMCalls("1", "g", "PM26101", account, "01/12/2026 09:30", "0", "0", "7", "2",
                    "Quarterly", "", "", "", "", "", "E001", "Ravi");
        }
        assertEquals(List.of("New Bank"), SyncServiceTest.column("SELECT BANK_NAME FROM pending_calls"));
    }

    @Test
    public void deleteSaveJobsDropsOnlyRowsAtTheRetryCeiling() {
        SyncDBAdapter adapter = new SyncDBAdapter(StandInServer.context());
        // The counts are one below, at and one above MAX_SYNC_COUNT, so the expected survivor is
        // the first only.
        for (int count : new int[]{SyncDBAdapter.MAX_SYNC_COUNT - 1, SyncDBAdapter.MAX_SYNC_COUNT,
                SyncDBAdapter.MAX_SYNC_COUNT + 1}) {
            adapter.insertSaveJobs("ravi", "g", "Allocation", count, "PM26107", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        }
        adapter.deleteSaveJobs();
        assertEquals(List.of(String.valueOf(SyncDBAdapter.MAX_SYNC_COUNT - 1)),
                SyncServiceTest.column("SELECT SYNC_COUNT FROM tbl_save_jobs"));
    }
}
