/*
 * Shared HTTP result codes, inherited as unqualified constants by each class that implements the
 * interface.
 */
package com.renrinex.common;

interface RestErrorCods {
    int NO_REST_ERROR = 0;
    int HTTP_UNAUTHORIZED_CODE = 401;
}
