<?php
// Stand-in for the app's back end: POST live/login.php checks a live-class login.
require __DIR__ . '/../common.php';

$db = load();
foreach ($db['live_users'] as $user) {
    if ($user['username'] === param('username') && $user['password'] === param('password')) {
        reply(['id' => $user['id'], 'name' => $user['name']]);
        exit;
    }
}
reply(['error' => 'Wrong username or password']);
