/*
 * Interface with no methods; implementing it imposes no obligations.
 */
package com.nortetia.domain.repository;

public interface RecordRepository {
}
