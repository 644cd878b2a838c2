/*
 * Reasons sent with a lock request and named in refusal messages.
 */
package com.company.product.services.util.lock;

public interface LockingConstants {

    enum LOCK_REASON { SCAN_TAPE_CARTRIDGE, ERASE_TAPE_CARTRIDGE, MARK_AS_FREE_TAPE_CARTRIDGE, EDIT_TRANSPORTER, ROLLBACK }
}
