<?php
// Stand-in for the app's back end: POST user.php?login checks email and password and replies
// with the user and the counts of its doubts, answers and followed doubts, or with an error.
require __DIR__ . '/common.php';

$db = load();
foreach ($db['users'] as $user) {
    if ($user['email'] === param('email') && $user['password'] === param('password')) {
        $count = function ($rows, $key) use ($user) {
            return count(array_filter($rows, function ($r) use ($user, $key) { return $r[$key] == $user['id']; }));
        };
        reply([
            'id' => $user['id'], 'name' => $user['name'], 'email' => $user['email'],
            'pic' => 'http://' . $_SERVER['HTTP_HOST'] . '/' . $user['pic'],
            'domain' => $user['domain'], 'master_tag' => $user['master_tag'],
            'doubts' => $count($db['doubts'], 'user'), 'answers' => $count($db['answers'], 'user'),
            'following' => $count($db['follows'], 'uid'),
        ]);
        exit;
    }
}
reply(['error' => 'Wrong email or password']);
