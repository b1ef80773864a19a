<?php
// Stand-in for the app's back end: answers.php?qid=Q lists a doubt's answers, oldest first;
// POST answers.php?add stores one.
require __DIR__ . '/common.php';

$db = load();
if (isset($_GET['add'])) {
    $id = next_id($db['answers']);
    $db['answers'][] = ['id' => $id, 'qid' => (int) param('qid'), 'user' => (int) param('user'),
        'answer' => param('answer'), 'votes' => 0];
    save($db);
    echo $id;
} else {
    $qid = param('qid');
    $rows = [];
    foreach ($db['answers'] as $a) {
        if ($a['qid'] == $qid) {
            $rows[] = ['id' => $a['id'], 'answer' => $a['answer'],
                'name' => find($db['users'], $a['user'])['name'], 'votes' => $a['votes']];
        }
    }
    usort($rows, function ($a, $b) { return $a['id'] - $b['id']; });
    reply($rows);
}
