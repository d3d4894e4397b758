package kd.sihc.soefam.common.constants.ledger;

/**
 * 外事台账常量
 */
public interface ForeignLedgerConstants {
}
