/*
 * Response type for a single general entity.
 */
package com.prisania.walktalkie.model;

import com.prisania.walktalkie.entity.GeneralEntity;
import com.prisania.walktalkie.entity.ResponseEntity;

public class ResponseModel extends ResponseEntity<GeneralEntity> {
}
