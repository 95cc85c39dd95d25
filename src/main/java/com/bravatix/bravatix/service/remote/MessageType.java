/*
 * Holds the string tags carried in the type field of outgoing WSRequestMessage and incoming
 * WSResponse. SocketService and RemoteGameService switch on these values to route each server
 * reply to its handler.
 */
package com.bravatix.bravatix.service.remote;

class MessageType {
    static final String JOIN = "JOIN";
    static final String GET_CODE = "GET_CODE";
    static final String SET_GAME_STATE = "SET_GAME_STATE";
    static final String DELETE_GAME = "DELETE_GAME";
    static final String TIME_SYNC = "TIME_SYNC";


    // Response
    static final String JOINED_GAME = "JOINED_GAME";
    static final String ON_OTHER_JOINED = "ON_OTHER_JOINED";
    static final String GAME_STATE = "GAME_STATE";
    static final String CODE = "CODE";
    static final String GAME_DELETED = "GAME_DELETED";
    static final String ERROR = "ERROR";
}
