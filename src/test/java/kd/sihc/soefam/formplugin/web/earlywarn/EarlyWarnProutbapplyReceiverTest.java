/*
 * Runs the early-warning receiver plugin twice, once from an example file and once from an inline
 * scenario, and searches the returned transcript for the receivers printed under each message.
 * Runner returns that transcript as a single string.
 */
package kd.sihc.soefam.formplugin.web.earlywarn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class EarlyWarnProutbapplyReceiverTest {

    @Test
    void eachMessageGoesToTheUserOfTheNextRowsEmployeeUnlessWhiteListedOrNoneIsLeft() {
        String t = Runner.runFile("examples/earlywarn.json");
        assertTrue(t.contains("== message 1\n  receivers [1]\n== message 2\n  receivers [0]\n== message 3\n  receivers [0]"), t);
        // Employee 13 has no user record behind it, and application 5 points at it, so the one
        // message must list no receivers.
        String noUser = Runner.run("{\"data\": {\"hrpi_employee\": [{\"id\": 13}], \"soefam_faapplication\": [{\"id\": 5, \"employee\": 13}]},"
                + " \"open\": {\"plugin\": \"kd.sihc.soefam.formplugin.web.earlywarn.EarlyWarnProutbapplyReceiver\", \"form\": \"soefam_faapplication\","
                + " \"kind\": \"earlywarn\", \"rows\": [5]}}");
        assertTrue(noUser.contains("receivers [0]"), noUser);
    }
}
