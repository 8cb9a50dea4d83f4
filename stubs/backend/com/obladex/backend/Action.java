// Part of the backend stand-in that replaces the agency's server (the real backend isn't ours and can't be had):
// one action (endpoint) of the stand-in; returns the exact reply body.
package com.obladex.backend;

public interface Action {
    String handle(Req r) throws Exception;
}
