<?php
// Stand-in for the app's back end: query.php posts doubts (add), lists a user's doubts, answered
// doubts and followed doubts (uid with doubts, answers or qfollows), and reads or sets a follow.
require __DIR__ . '/common.php';

$db = load();
$uid = param('uid');

if (isset($_GET['add'])) {
    $user = find($db['users'], param('user'));
    $id = next_id($db['doubts']);
    $db['doubts'][] = [
        'id' => $id, 'title' => param('title'), 'question' => param('question'), 'tags' => param('tags'),
        'user' => (int) param('user'), 'domain' => $user['domain'], 'master_tag' => $user['master_tag'],
        'views' => 0, 'votes' => 0,
    ];
    save($db);
    echo $id;
} elseif (isset($_GET['follows']) && $_SERVER['REQUEST_METHOD'] === 'POST') {
    $qid = (int) param('id');
    $db['follows'] = array_values(array_filter($db['follows'], function ($f) use ($uid, $qid) {
        return !($f['uid'] == $uid && $f['qid'] == $qid);
    }));
    if (param('val') === '1') {
        $db['follows'][] = ['uid' => (int) $uid, 'qid' => $qid];
    }
    save($db);
    echo param('val');
} elseif (isset($_GET['follows'])) {
    $qid = param('qid');
    $follows = array_filter($db['follows'], function ($f) use ($uid, $qid) { return $f['uid'] == $uid && $f['qid'] == $qid; });
    echo $follows ? '1' : '0';
} else {
    if (isset($_GET['doubts'])) {
        $ids = array_column(array_filter($db['doubts'], function ($d) use ($uid) { return $d['user'] == $uid; }), 'id');
    } else {
        $rows = isset($_GET['answers']) ? $db['answers'] : $db['follows'];
        $key = isset($_GET['answers']) ? 'user' : 'uid';
        $ids = array_column(array_filter($rows, function ($r) use ($uid, $key) { return $r[$key] == $uid; }), 'qid');
    }
    $doubts = array_filter($db['doubts'], function ($d) use ($ids) { return in_array($d['id'], $ids); });
    reply(doubt_rows($db, newest_first($doubts)));
}
