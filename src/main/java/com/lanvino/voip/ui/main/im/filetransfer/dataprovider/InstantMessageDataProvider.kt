/*
 * Keeps the ordered in-memory list of items shown for one conversation, either a one-to-one IM
 * conversation or a chat room, and publishes it as a Flowable. sourceOfMessages merges manual
 * requests (new list, next page, clean, filter) with the database streams for added, removed,
 * updated, read and reaction-changed messages and with file upload and download progress. It tags
 * each batch with an Event and applies it on imExecutorService to one shared CopyOnWriteArrayList,
 * which also gets date dividers, an unread bar and a group chat header. Selection is tracked in
 * selectedIms and mirrored in a count subject. setChatData must choose the conversation before
 * loading, read-marking, paging or deletion can act on it.
 */
package com.lanvino.voip.ui.main.im.filetransfer.dataprovider

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.filetransfer.FileDownloads
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.isFileTransferUnread
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFT
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.controller.im.storiodb.entities.markRead
import com.lanvino.common.controller.im.util.ImHelper
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.notification.NotificationHelper
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uireusable.ImEmojiItem
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.Log
import com.lanvino.common.xmpp.BareJid
import filenamehelper.getExtension
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.combineLatest
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import snapandsend.itsAnImage

/**
 * Rows requested for each older page in MORE_MESSAGES_EVENT. It is also the minimum row count that
 * numberOfLoadedMessages asks for when the list is reloaded.
 */
const val PAGE_SIZE = 50
/**
 * Only addDateTimeDividers uses this value, as the gap added to the previous message's local
 * midnight before the comparison.
 */
const val DIVIDER_TIME_INTERVAL = 5 * 60 * 1000

/**
 * The function parameters are handed to the item objects built in createMessageListItemData, so
 * those items can resend, cancel or retry uploads, cancel downloads and start downloads.
 * onListLoaded receives the row count of each full reload.
 */
class InstantMessageDataProvider(
        private val mContext: Context,
        private val getString: (Int) -> String,
        private val resendMessage: (MessageListItemData) -> Unit,
        private val cancelFileUpload: (FileUpload.Upload) -> Unit,
        private val retryFileUpload: (MessageListItemData) -> Unit,
        private val cancelDownload: (FileDownloads.Info) -> Unit,
        private val onListLoaded: (Int) -> Unit,
        private val imExecutorService: ScheduledExecutorService,
        private val fileUpload: FileUpload,
        private val xmppBuddies: XmppBuddies,
        private val accounts: IAccounts,
        private val fileDownloads: FileDownloads,
        private val startADownload: (conversationId: ConversationId, conversationMessageId: ConversationMessageId, uri: String, filename: String) -> Unit,
        internal val imData: ImData
) {

    private val chatApi: ChatApi get() = BriaGraph.getChatApi()

    /**
     * Two sources for the same list: a chat room when chatRoom is set, otherwise a one-to-one
     * conversation. Most methods test chatRoom first. deleteMessageWithDbId tests
     * imConversationData first.
     */
    private var imConversationData: ImConversationData? = null
    var chatRoom: ChatRoom? = null
    /**
     * False while no conversation data is set, so for chat rooms it is false unless
     * imConversationData is also set.
     */
    val isSms: Boolean get() = imConversationData?.let { ChatType.typeFromInt(it.type) }?.isSMS == true
    private val isGroupChat get() = chatRoom?.type == ChatType.PCR_GROUPCHAT.typeId
    /**
     * Reloads keep the depth the user has paged to. Only date dividers and the end-of-history
     * divider are left out of the count, and the result never drops below PAGE_SIZE. Examples: 117
     * messages plus 3 dividers give 117; 20 messages give 50.
     */
    private val numberOfLoadedMessages get() = list.filter { it !is MessageListItemData.DateDivider }.filter { it !is MessageListItemData.NoMoreMessagesDivider }.size.let { if (it < PAGE_SIZE) PAGE_SIZE else it }

    /**
     * Holds the init subscription and the fire-and-forget read and delete subscriptions. It is
     * public and nothing in this class disposes it.
     */
    val disposables = CompositeDisposable()
    /**
     * Kept sorted by MessageListItemData's compareTo, which the binary search in
     * calculateMessagePosition depends on. Copy-on-write lets UI-thread callers such as the
     * selection methods iterate a snapshot while the executor changes the list.
     */
    private var list: CopyOnWriteArrayList<MessageListItemData> = CopyOnWriteArrayList()
    /**
     * Ids of fetched rows that were left out as deleted or joined/left. A set counts a row only
     * once even if it arrives again. Cleared on NEW_LIST_EVENT and CLEAN_LIST.
     */
    private val removedMessagesId = HashSet<Long>()
    /**
     * The source of truth for what is selected. The selected flag on each item is only its
     * displayed copy.
     */
    private val selectedIms = CopyOnWriteArrayList<Long>()
    /**
     * Starts at 0 so a new subscriber gets a count at once. It is serialized because onNext comes
     * from the executor and from caller threads.
     */
    private val mSelectedMessageCountObservable: Subject<Int> = BehaviorSubject.createDefault(0).toSerialized()

    /**
     * True from reloadConversationMessages until NEW_LIST_EVENT has been processed in
     * sourceOfMessages.
     */
    var loading = AtomicBoolean(false)

    /**
     * Tags each batch merged into sourceOfMessages, and the when there chooses how the batch
     * changes the list. NEW_LIST_EVENT, MORE_MESSAGES_EVENT, CLEAN_LIST and FILTER_LIST_EVENT
     * carry empty lists, because their work is done while they are handled.
     */
    enum class Event {
        NEW_LIST_EVENT,
        MESSAGES_ADDED_EVENT,
        MESSAGES_REMOVED_EVENT,
        MESSAGES_UPDATED_EVENT,
        MESSAGES_REACTION_EVENT,
        MORE_MESSAGES_EVENT,
        CLEAN_LIST,
        FILTER_LIST_EVENT
    }

    init {
        // imConversationData is read when each removal arrives, so only the removal of the current
        // one-to-one conversation clears the list. Chat rooms are not matched here.
        disposables.add(imData.conversationRemoved.filter { it.id == imConversationData?.id }.subscribe({
            clean()
        }, { onSubscribeError(it) }))
    }

    /**
     * Applied only to what sourceOfMessages emits. The list itself always keeps every item.
     */
    var filter: String = ""

    fun filterData(filter: String) {
        // The field is set before the event is sent, so the map in sourceOfMessages already sees
        // the new text. FILTER_LIST_EVENT changes nothing and only makes the list go out again
        // through the filter.
        this.filter = filter
        sourceOfNewConversation.onNext(Pair(Event.FILTER_LIST_EVENT, emptyList()))
    }

    /**
     * Selection is cleared at once on the caller's thread. The list is emptied later on the
     * executor. The chosen conversation is kept.
     */
    fun clean() {
        Log.v("Clean")
        clearSelection()
        cleanData()
    }

    private fun cleanData() {
        Log.d("CleanData")
        // Handled asynchronously, so list still holds its items when this returns.
        sourceOfNewConversation.onNext(Pair(Event.CLEAN_LIST, ArrayList()))
    }

    /**
     * Setting the same conversation id again does nothing at all, so a newer data object with an
     * unchanged id is not stored. A change replaces both fields, drops the selection and requests
     * a full reload.
     */
    fun setChatData(imConversationData: ImConversationData?,
                    chatRoom: ChatRoom?) {
        val oldId = getConversationId(this.imConversationData, this.chatRoom)
        val newId = getConversationId(imConversationData, chatRoom)
        Log.d("Set Im Conversation: " +
                "oldId: $oldId, " +
                "new id: $newId")
        if (oldId != newId) {
            this.imConversationData = imConversationData
            this.chatRoom = chatRoom
            clearSelection()
            reloadConversationMessages()
        }
    }

    /**
     * Only raises the event. The database query runs inside sourceOfMessages, so nothing loads
     * until that Flowable is subscribed.
     */
    fun reloadConversationMessages() {
        Log.d("Loading messages...")
        loading.set(true)
        sourceOfNewConversation.onNext(Pair(Event.NEW_LIST_EVENT, emptyList()))
    }

    /**
     * The offset is worked out when the event is processed, from the list as it is at that moment.
     */
    fun loadMoreMessages() {
        sourceOfLoadedMoreMessages.onNext(Pair(Event.MORE_MESSAGES_EVENT, emptyList()))
    }

    /**
     * Linear scan by id that returns -1 when nothing matches. addDateTimeDividers also calls it
     * with a midnight time in place of an id.
     */
    private fun getMessagePosition(messageList: List<MessageListItemData>, messageId: Long): Int {
        val size = messageList.size
        for (i in 0 until size) {
            if (messageId == messageList[i].id)
                return i
        }
        return -1
    }

    /**
     * Same lookup on the shared list, with -1 turned into null.
     */
    fun getMessagePosition(id: Long): Int? {
        return getMessagePosition(list, id).takeIf { it != -1 }
    }

    /**
     * Out-of-range positions, including negatives, give null instead of throwing.
     */
    fun getMessageAtPositionOrNull(pos: Int): MessageListItemData? {
        return if (pos >= 0 && pos < list.size) list[pos] else null
    }

    fun getMessageWithId(id: Long): MessageListItemData? {
        return list.firstOrNull { it.id == id }
    }

    /**
     * Sorted insert. Nothing is added when an item with the same order and the same id already
     * sits at the found position. A position of -1 means the item sorts after the last one and is
     * appended. An empty list gives position 0.
     */
    private fun addMessageToTheList(messageList: MutableList<MessageListItemData>, message: MessageListItemData) {
        messageList.apply {
            val (exists, matchingPosition) = calculateMessagePosition(messageList, message)
            if (!exists) {
                if (matchingPosition == -1) {
                    add(message)
                } else {
                    add(matchingPosition, message)
                }
            }
        }
    }

    /**
     * Synchronized with the other list editors of this instance. Kept rows get link parsing and a
     * sorted insert, the unread bar is added only on a full reload, and date dividers are added
     * last so they see the final order.
     */
    @Synchronized
    private fun addMessagesToList(
        inputList: List<MessageListItemData>,
        outputList: MutableList<MessageListItemData>,
        event: Event
    ) {
        // messages skipped from the list still count for the offset of the next page
        removedMessagesId.addAll(inputList.asSequence().filter { it.deleted || it.isJoinedLeavedLocalMessage }.map { it.id }.toList())
        // The id check comes first because calculateMessagePosition finds a duplicate only when
        // compareTo returns 0 at the probed slot.
        inputList.asSequence().filter { !it.deleted && !it.isJoinedLeavedLocalMessage }.forEach {
            parseLink(it)
            if (outputList.none { message -> message.id == it.id })
                addMessageToTheList(outputList, it)
        }

        // The bar is placed only when a conversation is first loaded. Later additions and removals
        // only recount it or remove it in updateOrRemoveUnreadBar.
        if (event == Event.NEW_LIST_EVENT)
            addUnreadBar(outputList)
        // Older pages can land before existing dividers, so paging rescans the whole list. Other
        // events start from the last divider.
        addDateTimeDividers(outputList, event == Event.MORE_MESSAGES_EVENT)
    }

    /**
     * For each removed row, it drops the row by id, removes it from the selection with a fresh
     * count, then checks whether two date dividers now sit next to each other at index - 1. When
     * the id is missing, index is -1 and the check reads positions -2 and -1, which getOrNull
     * turns into null, so nothing changes.
     */
    @Synchronized
    private fun removeMessagesFromList(inputList: List<MessageListItemData>, outputList: MutableList<MessageListItemData>) {
        inputList.forEach {
            val index = getMessagePosition(outputList, it.id).also {
                if (it > 0) {
                    outputList.removeAt(it)
                }
            }
            if (selectedIms.contains(it.id)) {
                selectedIms.remove(it.id)
                mSelectedMessageCountObservable.onNext(selectedIms.size)
            }
            checkDateTimeDividers(outputList, index - 1)
        }
    }

    /**
     * Walks the timed items in list order. The first one needs a divider, and each later one needs
     * one when its local midnight is past the previous item's midnight plus the interval. New
     * dividers are collected and inserted only after the walk, because list may be a subList view
     * of outputList, and changing the backing list while iterating that view is not allowed.
     */
    private fun addDateTimeDividers(outputList: MutableList<MessageListItemData>, isMoreMessagesEvent: Boolean) {
        var previousMessageTime: MessageListItemData? = null
        if (outputList.isNotEmpty()) {
            val newDividers = ArrayList<MessageListItemData>()
            // The last existing divider. Starting the scan there re-checks the current day and
            // adds dividers only for the days after it. With no divider, the scan starts at index
            // 0.
            val removeEvent = outputList.findLast { it is MessageListItemData.DateDivider }
            val list = when {
                    !isMoreMessagesEvent -> outputList.subList(removeEvent?.let { outputList.indexOf(it) } ?: 0, outputList.size)
                else -> outputList
            }
            // Items whose time is zero or negative are skipped and never become
            // previousMessageTime.
            list.asSequence().filter { it.time > 0 }.forEach {
                val time = ImpsUtils.getLocalMidnightTime(it.time)
                // DIVIDER_TIME_INTERVAL is 5 * 60 * 1000 = 300000 ms, five minutes. The previous
                // message's midnight is compared, so any message on a later day gets a divider. The
                // id lookup on the midnight time keeps a divider from being added twice for the same day.
                if ((previousMessageTime == null || ImpsUtils.getLocalMidnightTime(previousMessageTime!!.time) + DIVIDER_TIME_INTERVAL < time) &&
                        getMessagePosition(outputList, time) == -1) {
                    newDividers.add(MessageListItemData.DateDivider.build(time))
                }
                previousMessageTime = it
            }
            newDividers.forEach {
                addMessageToTheList(outputList, it)
            }
        }
    }

    /**
     * Removes the divider at previousPosition when the item after it is also a divider, so a day
     * whose messages were all removed does not keep an empty heading.
     */
    private fun checkDateTimeDividers(list: MutableList<MessageListItemData>, previousPosition: Int){
        val previous = list.getOrNull(previousPosition)
        val next = list.getOrNull(previousPosition + 1)
        if(previous != null
                && previous is MessageListItemData.DateDivider
                && next is MessageListItemData.DateDivider) {
            list.removeAt(previousPosition)
        }
    }

    /**
     * Counts every unread item in the list. File transfers are judged by isFileTransferUnread and
     * all others by isRead. The bar's time is one less than the first unread item's time, so the
     * sort puts it just before that item. Example: first unread at 1000 gives a bar at 999.
     */
    private fun addUnreadBar(outputList: MutableList<MessageListItemData>) {
        val hasUnreadBar = outputList.any { it is MessageListItemData.UnreadMessagesBar }
        if (!hasUnreadBar) {
            val unreadMessages = outputList.filter {
                if(isTransfer(it)){
                    it.isFileTransferUnread
                } else {
                    !it.isRead
                }
            }
            val firstUnreadMessage = unreadMessages.firstOrNull()
            firstUnreadMessage?.let { message ->
                val firstUnreadMessages = unreadMessages
                firstUnreadMessages.size.let { numberOfMessages ->
                    addMessageToTheList(outputList, MessageListItemData.UnreadMessagesBar.build(numberOfMessages, message.time - 1))
                }
            }
        }
    }

    /**
     * After additions or removals, the bar is removed if it is now the last item or if any
     * outgoing message or outgoing file transfer follows it. Otherwise its count is reset to the
     * number of incoming items after it, including incoming file transfers.
     */
    @Synchronized
    private fun updateOrRemoveUnreadBar(list: MutableList<MessageListItemData>) {
        val unreadBar = list.filterIsInstance<MessageListItemData.UnreadMessagesBar>().firstOrNull()
        if (unreadBar != null) {
            val position = list.indexOf(unreadBar) + 1
            if (position > list.size - 1) {
                list.remove(unreadBar)
            } else {
                val elementsAfterUnreadBar = list.subList(position, list.size)
                if (elementsAfterUnreadBar.isNotEmpty() && (elementsAfterUnreadBar.firstOrNull { it.isOutgoing || it.isOutgoingFT } != null)) {
                    list.remove(unreadBar)
                } else {
                    elementsAfterUnreadBar.filter { it.isIncoming || it.isIncomingFT }.also { unreadBar.numberOfUnreadMessages = it.size }
                }
            }
        }
    }

    /**
     * Swaps each updated row into the slot its id holds now. UI-only state, selected and
     * isTapToShowStatusActive, is carried over. The row is not re-sorted even if its time changed,
     * and ids that are not in the list are ignored.
     */
    @Synchronized
    private fun updateMessages(inputList: List<MessageListItemData>, outputList: MutableList<MessageListItemData>) {
        inputList.map { Pair(it, getMessagePosition(outputList, it.id)) }.filter { it.second > 0 }.forEach {
            val newMessage = it.first
            val position = it.second
            val oldMessage = outputList.removeAt(position)
            newMessage.selected = oldMessage.selected
            newMessage.isTapToShowStatusActive = oldMessage.isTapToShowStatusActive
            parseLink(newMessage)
            outputList.add(position, newMessage)
        }
    }

    /**
     * Wraps each IM row as a one-to-one conversation message. Any exception while mapping,
     * including a null imConversationData inside createMessageListItemData, makes the whole batch
     * come back empty, and the error is logged.
     */
    private fun dbListToUIList(dbList: List<InstantMessageData>,
                               uploads: Collection<FileUpload.Upload>,
                               downloadInfos: Collection<FileDownloads.Info>): List<MessageListItemData> {
        try {
            return dbList.map { message ->
                createMessageListItemData(
                        ConversationId.OneOnOneId(message.conversationId),
                        ConversationMessage.OneOnOne(message),
                        uploads,
                        downloadInfos
                )
            }
        } catch (e: Exception) {
            Log.e("db list to ui list exception: ${e.message}", e)
        }
        return emptyList()
    }

    /**
     * Chat-room version of dbListToUIList. Any exception likewise drops the whole batch.
     */
    private fun roomDbListToUIList(dbList: List<Message>,
                                   uploads: Collection<FileUpload.Upload>,
                                   downloadInfos: Collection<FileDownloads.Info>): List<MessageListItemData> {
        try {
            return dbList.map { message ->
                createMessageListItemData(
                        ConversationId.ChatRoomId(message.chatId),
                        ConversationMessage.ChatRoom(message),
                        uploads,
                        downloadInfos
                )
            }
        } catch (e: Exception) {
            Log.e("room DbList To UIList exception: ${e.message}", e)
        }
        return emptyList()
    }

    /**
     * Builds a new combined Flowable on each access. It first emits once both the upload and the
     * download stream have emitted, and then on every change to either.
     */
    private val getUploadsAndDownloads get() = Flowables.combineLatest(fileUpload.flowable, fileDownloads.flowable)

    /**
     * One message per emission. chatRoom is read on the executor when each message arrives, so
     * messages for other rooms or with no room selected are dropped. Upload and download state is
     * read as a snapshot at that moment.
     */
    private fun sourceOfChatAddedMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.chatRepo.onMessageAddedObservable
                .toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
                .filter { message -> chatRoom != null && message.chatId == chatRoom?.id}
                .map { message -> roomDbListToUIList(listOf(message), fileUpload.currentState, fileDownloads.currentState) }
                .map { Pair(Event.MESSAGES_ADDED_EVENT, it) }
    }

    /**
     * Only the first row's chatId is checked, so each batch is taken to belong to a single room.
     */
    private fun sourceOfChatRoomRemovedMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.chatRepo.onMessagesRemovedObservable
                .toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
            .filter { it.isNotEmpty() && chatRoom != null && it[0].chatId == chatRoom?.id }
                .map { roomDbListToUIList(it, fileUpload.currentState, fileDownloads.currentState) }
                .map { Pair(Event.MESSAGES_REMOVED_EVENT, it) }
    }

    /**
     * Database updates are merged with rows fetched again because of upload or download progress.
     * combineLatest then re-maps the latest batch every time upload or download state changes,
     * which keeps transfer progress current on those items.
     */
    private fun sourceOfChatRoomUpdatedMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.chatRepo.onMessagesUpdatedObservable
                .toFlowable(BackpressureStrategy.BUFFER)
                .mergeWith(getChatRoomMessagesToBeUpdatedForFileUploadAndDownload())
                .observeOn(Schedulers.from(imExecutorService))
            .filter { it.isNotEmpty() && chatRoom != null && it[0].chatId == chatRoom?.id }
                .combineLatest(getUploadsAndDownloads)
                .map { roomDbListToUIList(it.first, it.second.first, it.second.second) }
                .map { Pair(Event.MESSAGES_UPDATED_EVENT, it) }
    }

    /**
     * Rows newly marked read go through as ordinary updates, so updateMessages swaps them in
     * place.
     */
    private fun sourceOfChatRoomReadMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.chatRepo.onMessagesReadObservable
                .toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
            .filter { it.isNotEmpty() && chatRoom != null && it[0].chatId == chatRoom?.id }
                .map { roomDbListToUIList(it, fileUpload.currentState, fileDownloads.currentState) }
                .map { Pair(Event.MESSAGES_UPDATED_EVENT, it) }
    }

    /**
     * When the whole room is marked read, every unread item already in list is flagged read in
     * place. Those same objects are then sent as an update batch, so updateMessages puts each back
     * in its own slot.
     */
    private fun sourceOfChatRoomRead(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.chatRepo.onRoomReadObservable
                .toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
            .filter { chatRoom != null && it[0].id == chatRoom?.id}
                .map {
                    val unreadList = list.filter { !it.isRead }
                    unreadList.forEach { it.isRead = true }
                    return@map unreadList
                }
                .map { Pair(Event.MESSAGES_UPDATED_EVENT, it) }
    }

    /**
     * The one-to-one conversation is matched by the first row's conversationId, read on the
     * executor at arrival time.
     */
    private fun sourceOfAddedMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.messagesAdded.toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
                .filter { it.isNotEmpty() && imConversationData != null && it[0].conversationId == imConversationData?.id }
                .map { dbListToUIList(it, fileUpload.currentState, fileDownloads.currentState) }
                .map { Pair(Event.MESSAGES_ADDED_EVENT, it) }
    }

    /**
     * Removed rows are matched the same way. The converted items are only used to find ids to
     * remove.
     */
    private fun sourceOfRemovedMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.messagesRemoved.toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
                .filter { it.isNotEmpty() && imConversationData != null && it[0].conversationId == imConversationData?.id }
                .map { dbListToUIList(it, fileUpload.currentState, fileDownloads.currentState) }
                .map { Pair(Event.MESSAGES_REMOVED_EVENT, it) }
    }

    /**
     * Turns each upload or download state emission into the ids of the one-to-one messages
     * involved. The ids are gathered in 3-second windows on the io scheduler and each row is
     * fetched again by id. Ids repeated within a window are not merged. A row that can no longer
     * be found gives no emission, because Maybe.fromCallable completes empty on null.
     */
    private fun getOneOnOneMessagesToBeUpdatedForFileUploadAndDownload(): Flowable<List<InstantMessageData>> {

        return fileDownloads.flowable.flatMapIterable { it }
                .filter { it.conversationMessageId is ConversationMessageId.OneOnOneId }
                .map { (it.conversationMessageId as ConversationMessageId.OneOnOneId).id }
                .mergeWith(
                        fileUpload.flowable.flatMapIterable { it }
                                .map { it.messageId }
                                .filter { it is ConversationMessageId.OneOnOneId }
                                .map { (it as ConversationMessageId.OneOnOneId).id }
                )
                .buffer(3, TimeUnit.SECONDS, Schedulers.io())
                .flatMapIterable { it }
                .flatMapMaybe { id -> Maybe.fromCallable { imData.getMessageById(id) } }
                .map { listOf(it) }
    }

    /**
     * Chat-room version of the previous method. The fetch by id is moved onto the io scheduler
     * before it runs.
     */
    private fun getChatRoomMessagesToBeUpdatedForFileUploadAndDownload(): Flowable<List<Message>> {

        return fileDownloads.flowable.flatMapIterable { it }
                .filter { it.conversationMessageId is ConversationMessageId.ChatRoomId }
                .map { (it.conversationMessageId as ConversationMessageId.ChatRoomId).id }
                .mergeWith(
                        fileUpload.flowable.flatMapIterable { it }
                                .map { it.messageId }
                                .filter { it is ConversationMessageId.ChatRoomId }
                                .map { (it as ConversationMessageId.ChatRoomId).id }
                )
                .buffer(3, TimeUnit.SECONDS, Schedulers.io())
                .flatMapIterable { it }
                .observeOn(Schedulers.io())
                .flatMapMaybe { id -> Maybe.fromCallable { imData.chatRepo.getMessageByIdSynchronously(id) } }
                .map { listOf(it) }
    }

    /**
     * Same shape as sourceOfChatRoomUpdatedMessages, for the one-to-one streams.
     */
    private fun sourceOfUpdatedMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.messagesUpdated.toFlowable(BackpressureStrategy.BUFFER)
                .mergeWith(getOneOnOneMessagesToBeUpdatedForFileUploadAndDownload())
                .observeOn(Schedulers.from(imExecutorService))
                .filter { it.isNotEmpty() && imConversationData != null && it[0].conversationId == imConversationData?.id }
                .combineLatest(getUploadsAndDownloads)
                .map { dbListToUIList(it.first, it.second.first, it.second.second) }
                .map { Pair(Event.MESSAGES_UPDATED_EVENT, it) }
    }

    /**
     * LATEST keeps only the newest pending reaction batch when the consumer is behind.
     * Transfer-driven refetches are merged in here too, so they also arrive as
     * MESSAGES_REACTION_EVENT, which is handled exactly like an update.
     */
    private fun sourceOfUpdatedReactionMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.messagesReactionUpdated.toFlowable(BackpressureStrategy.LATEST)
                .mergeWith(getOneOnOneMessagesToBeUpdatedForFileUploadAndDownload())
                .observeOn(Schedulers.from(imExecutorService))
                .filter { it.isNotEmpty() && imConversationData != null && it[0].conversationId == imConversationData?.id }
                .combineLatest(getUploadsAndDownloads)
                .map { dbListToUIList(it.first, it.second.first, it.second.second) }
                .map { Pair(Event.MESSAGES_REACTION_EVENT, it) }
    }

    /**
     * Read-state changes for one-to-one rows are applied as updates.
     */
    private fun sourceOfReadMessages(): Flowable<Pair<Event, List<MessageListItemData>>> {
        return imData.messagesRead.toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.from(imExecutorService))
                .filter { it.isNotEmpty() && imConversationData != null && it[0].conversationId == imConversationData?.id }
                .map { dbListToUIList(it, fileUpload.currentState, fileDownloads.currentState) }
                .map { Pair(Event.MESSAGES_UPDATED_EVENT, it) }
    }

    /**
     * Chooses the item type. A file-share message becomes a thumbnail when it has file info and
     * parsed metadata, no upload is active or its upload has finished, no download exists, and its
     * extension is an image type. Other file shares become CpFileShareMessage, and everything else
     * becomes a plain item. Every item gets its reactions from the database right away, one query
     * per message on the calling thread.
     */
    private fun createMessageListItemData(conversationId: ConversationId,
                                          conversationMessage: ConversationMessage,
                                          uploads: Collection<FileUpload.Upload>,
                                          downloads: Collection<FileDownloads.Info>): MessageListItemData {
        return when {
            conversationMessage.isCpFileShare -> {
                // Only texts with this prefix are parsed. For other texts the metadata stays null,
                // which rules out the thumbnail path.
                val metadata = if (conversationMessage.text.startsWith("cp-file-share://")) FileUpload.tryParseMetadata(conversationMessage.text) else null
                val upload = uploads.firstOrNull { it.messageId == conversationMessage.id }
                val download = downloads.firstOrNull { it.conversationMessageId == conversationMessage.id }
                val fileInfo = conversationMessage.fileInfo
                if (fileInfo != null && metadata != null
                        && (upload == null || upload.stage == FileUpload.Upload.Stage.Uploaded)
                        && download == null
                        && itsAnImage(getExtension(metadata.filename))) {
                    //file is neither being uploaded nor downloaded. Display image as thumbnail.
                    val thumbnail = when (conversationMessage) {
                        is ConversationMessage.OneOnOne -> MessageListItemData.CpFileShareThumbnail(
                                metadata,
                                conversationMessage,
                                conversationMessage.entity,
                                imConversationData!!
                        ) {
                            startADownload(
                                    conversationId,
                                    conversationMessage.id,
                                    metadata.uri,
                                    metadata.filename
                            )
                        }
                        is ConversationMessage.ChatRoom -> {
                            // The account is found by the room's accountId for the Xmpp type, then
                            // the buddy by sender address. The title falls back to the raw remote
                            // address and the avatar to Avatar.None.
                            val account = this.accounts.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(chatRoom?.accountId ?: "", EAccountType.Xmpp))
                            val xmppBuddy = getXmppBuddy(account, conversationMessage.entity.remoteAddress)
                            val title = xmppBuddy?.formattedNames?.nameForDisplay ?: conversationMessage.entity.remoteAddress
                            MessageListItemData.CpFileShareThumbnail(
                                    metadata, title, (if (xmppBuddy == null) Avatar.None else Avatar.of(xmppBuddy)) ?: Avatar.None,
                                    conversationMessage,
                                    conversationMessage.entity
                            ) { startADownload(conversationId, conversationMessage.id, metadata.uri, metadata.filename) }
                        }
                    }
                    // getReactions has already emptied the item's reaction list, so this loop
                    // refills it rather than adding to it.
                    for (item in getReactions(thumbnail)) {
                        thumbnail.getReaction(true).add(item)
                    }
                    return thumbnail
                }
                (when (conversationMessage) {
                    is ConversationMessage.OneOnOne -> MessageListItemData.CpFileShareMessage(
                            getString,
                            resendMessage,
                            conversationMessage,
                            metadata,
                            conversationMessage.entity,
                            imConversationData!!,
                            cancelFileUpload,
                            retryFileUpload,
                            upload,
                            downloads,
                            cancelDownload
                    ) { uri ->
                        startADownload(
                                conversationId,
                                conversationMessage.id,
                                uri,
                                metadata?.filename ?: ""
                        )
                    }
                    is ConversationMessage.ChatRoom -> {
                        // Same title and avatar lookup as in the thumbnail branch.
                        val account = this.accounts.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(chatRoom?.accountId ?: "", EAccountType.Xmpp))
                        val xmppBuddy = getXmppBuddy(account, conversationMessage.entity.remoteAddress)
                        val title = xmppBuddy?.formattedNames?.nameForDisplay ?: conversationMessage.entity.remoteAddress
                        MessageListItemData.CpFileShareMessage(
                                title,
                                (if (xmppBuddy == null) Avatar.None else Avatar.of(xmppBuddy)) ?: Avatar.None,
                                getString,
                                resendMessage,
                                conversationMessage,
                                metadata,
                                conversationMessage.entity,
                                cancelFileUpload,
                                retryFileUpload,
                                upload,
                                downloads,
                                cancelDownload
                        ) { uri ->
                            startADownload(
                                    conversationId,
                                    conversationMessage.id,
                                    uri,
                                    metadata?.filename ?: ""
                            )
                        }
                    }
                }).apply {
                    for (item in getReactions(this)) {
                        getReaction(true).add(item)
                    }
                }
            }
            // The non-null assertion needs imConversationData set. If it is not, the exception is
            // caught in dbListToUIList and that batch is dropped.
            conversationMessage is ConversationMessage.OneOnOne -> {
                MessageListItemData(conversationMessage.entity, imConversationData!!).apply {
                    for (item in getReactions(this)) {
                        getReaction(true).add(item)
                    }
                }
            }
            conversationMessage is ConversationMessage.ChatRoom -> {
                // Chat-room items get the fresh list assigned outright instead of copied in.
                MessageListItemData(conversationMessage.entity).apply {
                    reaction = getReactions(this)
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Empties the message's stored reactions, then builds a new list. Chat rooms query chatRepo by
     * stanzaId; one-to-one conversations query imData by externalId. Each stored reaction becomes
     * an ImEmojiItem with a one-address list.
     */
    fun getReactions(message: MessageListItemData) : ArrayList<ImEmojiItem> {
        val reactions = arrayListOf<ImEmojiItem>()
        message.getReaction(true).clear()
        if (chatRoom != null) {
            imData.chatRepo.getReactions(message.message?.stanzaId ?: "").forEach {
                reactions.add(ImEmojiItem(it.value, arrayListOf(it.remoteAddress), it.time))
            }
        } else {
            imData.getReactions(message.instantMessageData?.externalId ?: message.externalId).forEach {
                reactions.add(ImEmojiItem(it.value, arrayListOf(it.remoteAddress), it.time))
            }
        }
        return reactions
    }

    /**
     * PublishProcessor stores nothing, so requests sent while sourceOfMessages has no subscriber
     * are lost.
     */
    private val sourceOfNewConversation = PublishProcessor.create<Pair<Event, List<MessageListItemData>>>()
    private val sourceOfLoadedMoreMessages = PublishProcessor.create<Pair<Event, List<MessageListItemData>>>()
    /**
     * Carries selection and refresh changes straight to the output. It skips the event handling
     * and the text filter.
     */
    private val sourceOfManuallyChangedList = PublishProcessor.create<List<MessageListItemData>>()

    /**
     * Each call builds a new chain with its own database subscriptions, while every chain edits
     * the same shared list. The map runs on imExecutorService and emits either list itself or a
     * filtered copy.
     */
    fun sourceOfMessages(): Flowable<List<MessageListItemData>> {
        return sourceOfNewConversation.mergeWith(sourceOfLoadedMoreMessages)
                .mergeWith(sourceOfAddedMessages())
                .mergeWith(sourceOfRemovedMessages())
                .mergeWith(sourceOfUpdatedMessages())
                .mergeWith(sourceOfUpdatedReactionMessages())
                .mergeWith(sourceOfReadMessages())
                .mergeWith(sourceOfChatAddedMessages())
                .mergeWith(sourceOfChatRoomRemovedMessages())
                .mergeWith(sourceOfChatRoomUpdatedMessages())
                .mergeWith(sourceOfChatRoomReadMessages())
                .mergeWith(sourceOfChatRoomRead())
                .observeOn(Schedulers.from(imExecutorService))
                .map { (event, messages) ->
                    Log.d("Event: $event")

                    // The branches edit list in place. Every branch except CLEAN_LIST may then add
                    // the group chat header.
                    when (event) {

                        Event.NEW_LIST_EVENT -> {
                            // The count is read before list is cleared, so a reload covers as many
                            // rows as the user had paged to.
                            getNewListOfMessages(0, numberOfLoadedMessages, fileUpload.currentState, fileDownloads.currentState).also {
                                loading.set(false)
                                // The count passed on includes any divider the loader returned,
                                // and is 0 for an empty conversation.
                                onListLoaded(it.size)
                                removedMessagesId.clear()
                                // Items that are selected or showing their status are remembered
                                // before the clear. After reload they are found again by equality,
                                // and their flags are put back. Selection is restored through
                                // toggleSelection, so selectedIms and the count stay consistent.
                                val messagesToRemember = list.filter { messages -> messages.isTapToShowStatusActive || messages.selected }
                                list.clear()
                                clearSelection()

                                addMessagesToList(it, list, Event.NEW_LIST_EVENT)

                                messagesToRemember.forEach { message ->
                                    list.firstOrNull { messages ->
                                        messages == message
                                    }?.apply {
                                        isTapToShowStatusActive = message.isTapToShowStatusActive
                                        if (message.selected) {
                                            toggleSelection(id)
                                        }
                                    }
                                }

                            }
                        }

                        // Selection is not touched here. clean has already cleared it before
                        // sending this event.
                        Event.CLEAN_LIST -> {
                            list.clear()
                            removedMessagesId.clear()
                        }

                        Event.MESSAGES_ADDED_EVENT -> {
                            addMessagesToList(
                                messages,
                                list,
                                Event.MESSAGES_ADDED_EVENT
                            )
                            // A new message may be outgoing, which removes the bar, or incoming,
                            // which raises its count.
                            updateOrRemoveUnreadBar(list)
                        }

                        Event.MESSAGES_REMOVED_EVENT -> {
                            removeMessagesFromList(messages, list)
                            updateOrRemoveUnreadBar(list)
                        }

                        Event.MESSAGES_UPDATED_EVENT -> {
                            updateMessages(messages, list)
                        }

                        Event.MESSAGES_REACTION_EVENT -> {
                            updateMessages(messages, list)
                        }

                        // The database is asked for PAGE_SIZE rows after calculateOffset rows. An
                        // empty answer at a positive offset comes back as a single
                        // NoMoreMessagesDivider, which is inserted like any other item.
                        Event.MORE_MESSAGES_EVENT -> {
                            getNewListOfMessages(
                                calculateOffset(),
                                PAGE_SIZE,
                                fileUpload.currentState,
                                fileDownloads.currentState
                            ).also {
                                addMessagesToList(it, list, Event.MORE_MESSAGES_EVENT)
                            }
                        }

                        Event.FILTER_LIST_EVENT -> {
                            //Doesn't need additional actions
                        }

                    }

                    // The header is inserted through the sorted insert, so its place comes from
                    // its compareTo, and it is added only once.
                    if (isGroupChat) {
                        val contains = list.any { it is MessageListItemData.GroupChatHeader }
                        if (!contains) {
                            addMessageToTheList(list, MessageListItemData.GroupChatHeader)
                        }
                    }

                    // && binds tighter than ||, so an item passes when its text contains the
                    // filter, ignoring case, and it is not of msgType 3, a date divider, the
                    // unread bar or the header. The end-of-history divider always passes.
                    return@map if(filter.isNotBlank()){
                        list.filter {
                            it.getMessage(mContext).contains(filter, true) &&
                                    it.msgType != 3 &&
                                    it !is MessageListItemData.DateDivider &&
                                    it !is MessageListItemData.UnreadMessagesBar &&
                                    it !is MessageListItemData.GroupChatHeader ||
                                    it is MessageListItemData.NoMoreMessagesDivider
                        }
                    }else {
                        list
                    }
                }
                .mergeWith(sourceOfManuallyChangedList)
    }

    /**
     * chatRoom wins when both are set, and the non-null assertion throws when neither is. An empty
     * result becomes an end-of-history divider when paging, or an empty list on a first load.
     */
    private fun getNewListOfMessages(offset: Int, numberOfLoadedMessages: Int,
                                     uploads: Collection<FileUpload.Upload>,
                                     downloadInfos: Collection<FileDownloads.Info>): List<MessageListItemData> {
        return if (chatRoom != null) {
            val id = chatRoom?.id
            Log.d("Retrieving chat room messages for id $id")
            roomDbListToUIList(imData.chatRepo.getNMessageWithOffsetForChat(id!!, offset, numberOfLoadedMessages), uploads, downloadInfos)
        } else {
            val id = imConversationData?.id
            Log.d("Retrieving IM messages for id $id")
            dbListToUIList(imData.getNMessageWithOffsetForConversation(id!!, offset, numberOfLoadedMessages), uploads, downloadInfos)
        }.let {
            if (it.isNotEmpty()) {
                it
            } else {
                when {
                    offset > 0 -> listOf(MessageListItemData.NoMoreMessagesDivider)
                    else -> emptyList()
                }
            }
        }
    }

    /**
     * Binary search by compareTo that returns whether the item is already present and where it
     * goes. Equal order counts as present only when the ids also match; otherwise the new item
     * goes into that slot, ahead of the equal one. Example: times 10, 20, 30 and a new 25. pos 1
     * gives start 2, pos 2 gives end 1, so the result is (false, 2) and the item goes before 30.
     */
    private fun calculateMessagePosition(messageList: List<MessageListItemData>, message: MessageListItemData): Pair<Boolean, Int> {
        if (messageList.isEmpty())
            return Pair(false, 0)

        // Fast path for the usual case of a newest message: -1 tells addMessageToTheList to
        // append.
        if (message > messageList[messageList.size - 1]) {
           return Pair(false, -1)
        }

        var start = 0
        var end = messageList.size - 1
        while (start <= end) {
            val pos = (start + end) / 2
            val result = message.compareTo(messageList[pos])
            when {
                result > 0 -> start = pos + 1
                result < 0 -> end = pos - 1
                else -> return Pair(messageList[pos].id == message.id, pos)
            }
        }
        return Pair(false, end + 1)

    }

    /**
     * Flips each id found in the list and sends the count and the list after every single flip.
     * Unlike toggleSelection, it also toggles items marked as user-deleted.
     */
    fun toggleListSelection(listOfIds: List<Long>) {
        listOfIds.forEach { id ->
            list.firstOrNull { it.id == id }?.let {
                it.selected = !it.selected
                if (it.selected) selectedIms.add(id) else selectedIms.remove(id)
                mSelectedMessageCountObservable.onNext(selectedIms.size)
                sourceOfManuallyChangedList.onNext(list)
            }
        }
    }

    /**
     * Items marked as user-deleted cannot be selected. Ids not found in the list are ignored.
     */
    fun toggleSelection(id: Long) {
        list.firstOrNull { it.id == id }?.takeIf { !it.isUserDeleted }?.let {
            it.selected = !it.selected
            if (it.selected) selectedIms.add(id) else selectedIms.remove(id)
            mSelectedMessageCountObservable.onNext(selectedIms.size)
            sourceOfManuallyChangedList.onNext(list)
        }
    }

    /**
     * Clears the flag on every item as well as the id set, so the list and selectedIms agree. The
     * list is emitted before the count.
     */
    fun clearSelection() {
        list.forEach { it.selected = false }
        selectedIms.clear()
        sourceOfManuallyChangedList.onNext(list)
        mSelectedMessageCountObservable.onNext(selectedIms.size)
    }

    fun getSelectedMessagesCount(): Int {
        return selectedIms.size
    }

    fun getSelectedMessageCountObservable(): Observable<Int> {
        return mSelectedMessageCountObservable
    }

    /**
     * Runs on the executor. It acts only when the list is not empty, a conversation is set, and
     * some item is unread or the last item has msgType 3. If the last visible index reaches the
     * end, the whole conversation is marked read and its notification cancelled; otherwise only
     * the visible unread rows are marked. Example: with 40 items, range 10..39 marks everything,
     * range 5..20 marks single rows.
     */
    fun setVisibleMessages(first: Int, last: Int) {
        imExecutorService.execute {
            var start = first
            val numberOfMessagesInConversation = list.size
            if (numberOfMessagesInConversation > 0
                    && (imConversationData != null || chatRoom != null)
                    && (list.any { !it.isRead } || list.last().msgType == 3)
            ) {
                if (last >= numberOfMessagesInConversation - 1) {
                    if (chatRoom != null) {
                        val id = chatRoom!!.id
                        imData.chatRepo.markReadChatRoom(id)
                        Log.d("cancel chatroom xmpp push notification with id: ${chatRoom?.id}")
                        BriaGraph.getNotificationManager().cancel(NotificationHelper.generateChatRoomNotificationId(id))
                    } else {
                        val id = imConversationData!!.id
                        imData.markMessagesRead(id)
                        Log.d("cancel 1-1 xmpp push notification with id: ${imConversationData?.id}")
                        // The one-to-one notification id is the conversation id narrowed to Int.
                        // Chat rooms use a generated id instead.
                        BriaGraph.getNotificationManager().cancel(id.toInt())
                    }
                } else {
                    if (start >= 0 && last >= 0) {
                        // Both indices must lie inside the list before subList or indexing is
                        // used.
                        if (list.size > start && list.size > last) {
                            if (chatRoom != null) {
                                list.subList(start, last + 1)
                                        .filter { !it.isRead }
                                        .map { it.id }
                                        .takeIf { it.isNotEmpty() }
                                        ?.let {
                                            // The rows are fetched asynchronously, then marked
                                            // read back on the executor.
                                            disposables.add(imData.chatRepo.getMessagesWithIds(it)
                                                    .observeOn(Schedulers.from(imExecutorService))
                                                    .subscribe(
                                                            { messages -> imData.chatRepo.markMessagesRead(messages) },
                                                            { error -> onSubscribeError(error) }
                                                    ))
                                        }
                            } else {
                                val visibleIMs = ArrayList<InstantMessageData>()
                                while (start <= last) {
                                    // Unread file transfers count too. Each row is marked read on
                                    // its database object and all of them are written in one batch
                                    // after the loop.
                                    if (!list[start].isRead || list[start].isFileTransferUnread) {
                                        imData.getMessageById(list[start].id)?.also {
                                            it.markRead()
                                            visibleIMs.add(it)
                                        }
                                    }
                                    start++
                                }
                                if(visibleIMs.isNotEmpty()) imData.markMessagesRead(visibleIMs)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The offset for the next older page is the shown items, minus the unread bar, the dividers
     * and the group chat header, plus the messages that were skipped as deleted or joined/left.
     * Example: 50 messages, 1 unread bar, 3 date dividers and 4 skipped messages give an offset
     * of 54.
     */
    private fun calculateOffset(): Int = list.filter { it !is MessageListItemData.UnreadMessagesBar }
            .filter { it !is MessageListItemData.DateDivider }
            .filter { it !is MessageListItemData.GroupChatHeader }
            .filter { it !is MessageListItemData.NoMoreMessagesDivider }
            .size + removedMessagesId.size

    /**
     * Dividers, the unread bar and the header count as content here.
     */
    fun isEmpty(): Boolean = list.isEmpty()

    /**
     * The list is not edited here; it only changes when a removal event comes back through
     * sourceOfMessages. The chat-room path runs on io. The one-to-one path runs on the caller's
     * thread and also tells fileUpload which messages were deleted. In both, reactions are deleted
     * before the messages.
     */
    fun deleteSelectedMessages() {
        if (chatRoom != null) {
            disposables.add(Observable.fromCallable { getSelectedChatRoomMessages() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        imData.chatRepo.deleteReactionsForMessage(it)
                        imData.chatRepo.deleteMessages(it)
                    }, { onSubscribeError(it) }))
        } else {
            val selectedMessages = getSelectedMessages()
            if (selectedMessages.isEmpty()) return
            imData.removeMessageReactions(selectedMessages)
            imData.removeBulkMessages(selectedMessages)
            fileUpload.handleMessagesDeleted(selectedMessages.map { ConversationMessageId.OneOnOneId(it.id) })
        }
    }

    /**
     * Runs on io. imConversationData is tested first here. An id with no stored row changes
     * nothing.
     */
    fun deleteMessageWithDbId(id: Long) {
        when {
            imConversationData != null -> {
                Completable.fromAction {
                    imData.getMessageById(id)?.let {
                        imData.removeMessageReactions(listOf(it))
                        imData.removeBulkMessages(listOf(it))
                        fileUpload.handleMessagesDeleted(listOf(ConversationMessageId.OneOnOneId(id)))
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ }, { onSubscribeError(it) })
                        .addTo(disposables)
            }

            chatRoom != null -> {
                Completable.fromAction {
                    imData.chatRepo.getMessageByIdSynchronously(id)?.let {
                        imData.chatRepo.deleteReactionsForMessage(listOf(it))
                        imData.chatRepo.deleteMessages(listOf(it))
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ }, { onSubscribeError(it) })
                        .addTo(disposables)

            }
        }
    }

    /**
     * Null when the id is not in the list. Chat rooms read the message text, one-to-one
     * conversations read the stored message field.
     */
    fun getSelectedMessageAsString(id: Long): String? {
        return getMessageWithId(id)?.let {
            if (chatRoom != null) it.message?.text
            else it.instantMessageData?.message
        }
    }

    /**
     * Fetches one database row per selected id on the caller's thread. Ids with no row are
     * skipped.
     */
    private fun getSelectedMessages(): List<InstantMessageData> {
        val listOfMessages = ArrayList<InstantMessageData>()
        selectedIms.forEach {
            imData.getMessageById(it)?.let { message ->
                listOfMessages.add(message)
            }
        }
        return listOfMessages
    }

    /**
     * Returned in list order, not in the order the items were selected.
     */
    fun getSelectedUIMessages() = list.filter { selectedIms.contains(it.id) }

    fun getSelectedFileTransferMessages() = getSelectedUIMessages().filter { isTransfer(it) }

    fun getSelectedConferenceInvitesMessages() = getSelectedUIMessages().filter {
        it.isOutgoingConferenceInvite || it.isIncomingConferenceInvite
    }

    private fun getSelectedChatRoomMessages(): List<Message> {
        val listOfMessages = ArrayList<Message>()
        selectedIms.forEach {
            imData.chatRepo.getMessageByIdSynchronously(it)?.let { message ->
                listOfMessages.add(message)
            }
        }
        return listOfMessages
    }

    /**
     * The joined text, plus whether any selected items were left out of it.
     */
    data class GetSelectedMessagesAsStringResult(val text: String, val someWereSkipped: Boolean)

    /**
     * Joins the selected texts in time order with the platform line separator. File shares are
     * always left out; in one-to-one conversations transfers and room invites are left out too.
     * The flag reports file shares, and for one-to-one also transfers. Left-out room invites do
     * not set the flag. In chat rooms, null texts are dropped; in one-to-one, they become empty
     * lines.
     */
    fun getSelectedMessagesAsString(): GetSelectedMessagesAsStringResult {
        return if(chatRoom != null) {
            Pair(
                getSelectedUIMessages().filter { it !is MessageListItemData.CpFileShareMessage }.filter { it !is MessageListItemData.CpFileShareThumbnail }.sortedBy { it.time }
                    .mapNotNull { it.conversationMessage?.text }
                    .joinToString(System.lineSeparator()),
                getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareMessage>().isNotEmpty() ||
                        getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareThumbnail>().isNotEmpty()
            )
        } else {
            Pair(
                getSelectedUIMessages().filterNot { isTransfer(it) }.filterNot { it.isRoomInvite }.filter { it !is MessageListItemData.CpFileShareMessage }.filter { it !is MessageListItemData.CpFileShareThumbnail }.sortedBy { it.time }
                    .joinToString(System.lineSeparator()) { it.conversationMessage?.text ?: "" },
                getSelectedFileTransferMessages().isNotEmpty() ||
                        getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareMessage>().isNotEmpty() ||
                        getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareThumbnail>().isNotEmpty()
            )
        }.let { (allMessagesText, wereSkipped) -> GetSelectedMessagesAsStringResult(allMessagesText, wereSkipped) }
    }

    /**
     * Same as getSelectedMessagesAsString, but conference invites are also left out. Only in
     * one-to-one conversations do they set the skipped flag.
     */
    fun getSelectedMessagesAsStringThatCanBeSharedTogetherAsOneMessage(): GetSelectedMessagesAsStringResult {
        return if(chatRoom != null) {
            Pair(
                getSelectedUIMessages().filter { it !is MessageListItemData.CpFileShareMessage }.filter { it !is MessageListItemData.CpFileShareThumbnail }.filterNot { it.isIncomingConferenceInvite }.filterNot { it.isOutgoingConferenceInvite }.sortedBy { it.time }
                    .mapNotNull { it.conversationMessage?.text }
                    .joinToString(System.lineSeparator()),
                getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareMessage>().isNotEmpty() ||
                        getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareThumbnail>().isNotEmpty()
            )
        } else {
            Pair(
                getSelectedUIMessages().filterNot { isTransfer(it) }.filterNot { it.isRoomInvite }.filter { it !is MessageListItemData.CpFileShareMessage }.filter { it !is MessageListItemData.CpFileShareThumbnail }.filterNot { it.isIncomingConferenceInvite }.filterNot { it.isOutgoingConferenceInvite }.sortedBy { it.time }
                    .joinToString(System.lineSeparator()) { it.conversationMessage?.text ?: "" },
                getSelectedFileTransferMessages().isNotEmpty() ||
                        getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareMessage>().isNotEmpty() ||
                        getSelectedUIMessages().filterIsInstance<MessageListItemData.CpFileShareThumbnail>().isNotEmpty() ||
                        getSelectedConferenceInvitesMessages().isNotEmpty()
            )
        }.let { (allMessagesText, wereSkipped) -> GetSelectedMessagesAsStringResult(allMessagesText, wereSkipped) }
    }

    /**
     * Runs once per item. A room invite sets the msgType by direction and stores the invite's JID
     * and name. Otherwise, when collaboration is available, a link with a web-socket URL sets one
     * of two other msgType values by direction. If neither matches, checkedForArticle stays false,
     * so the text is parsed again on the next add or update.
     */
    private fun parseLink(message: MessageListItemData) {
        if (!message.checkedForArticle) {
            val text = message.rawText
            val result = ImHelper.parseRoomInvite(text)
            if (result != null) {
                message.msgType = if (message.isOutgoing) 10 else 11
                message.checkedForArticle = true
                message.roomInviteJid = result.first
                message.roomInviteName = result.second
            } else {
                if (BriaGraph.getCollaborationController().isCollabAvailable) {
                    val crackURL = BriaGraph.getCollaborationController().parseLink(text)
                    if (crackURL != null && !TextUtils.isEmpty(crackURL.outWebSocketURL)) {
                        message.msgType = if (message.isOutgoing) 15 else 16
                        message.checkedForArticle = true
                    }
                }
            }
        }
    }

    /**
     * Logs and returns null when there is no account or the address is not a valid bare JID. The
     * lookup key is the account identifier together with the bare JID.
     */
    fun getXmppBuddy(account: Account?, jid: String): XmppBuddy? {
        account ?: run {
            Log.e("No account.")
            return null
        }

        val bareJid = BareJid.from(jid) ?: run {
            Log.e("Could not create bare JID from $jid")
            return null
        }

        val key = XmppChatParticipantKey(account.identifier, bareJid)
        return xmppBuddies.getBuddy(key)
    }

    /**
     * Sends the current list out again without the text filter and without changing anything.
     */
    fun triggerRefresh() {
        sourceOfManuallyChangedList.onNext(list)
    }

}
