package com.lanvino.stubs.chat

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the chat (group chat) server: rooms kept in memory per account, each with name,
 * description, topic and creation time, and the rooms each account joined.
 */
class ChatServer {
    class Room(val name: String, val description: String, val topic: String, val createdMillis: Long)

    private val rooms = ConcurrentHashMap<String, CopyOnWriteArrayList<Room>>()
    private val joined = ConcurrentHashMap<String, CopyOnWriteArrayList<String>>()

    fun createRoom(account: String, room: Room) {
        rooms.getOrPut(account) { CopyOnWriteArrayList() }.add(room)
    }

    /** The rooms the account can join. */
    fun rooms(account: String): List<Room> = rooms[account].orEmpty()

    fun join(account: String, roomName: String) {
        require(rooms(account).any { it.name == roomName }) { "No room $roomName for $account" }
        joined.getOrPut(account) { CopyOnWriteArrayList() }.addIfAbsent(roomName)
    }

    fun joinedRooms(account: String): List<String> = joined[account].orEmpty()
}
