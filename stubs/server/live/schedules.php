<?php
// Stand-in for the app's back end: live/schedules.php lists a live user's lectures (lectures,
// user) or the recorded ones (history).
require __DIR__ . '/../common.php';

$db = load();
$fields = function ($row, $keys) { return array_intersect_key($row, array_flip($keys)); };
$keys = ['id', 'subject', 'prof', 'topics', 'date', 'start_time'];
if (isset($_GET['history'])) {
    reply(['items' => array_map(function ($r) use ($fields, $keys) {
        return $fields($r, array_merge($keys, ['video']));
    }, $db['recorded'])]);
} else {
    $user = param('user');
    $rows = array_filter($db['lectures'], function ($l) use ($user) { return $l['user'] == $user; });
    reply(array_values(array_map(function ($r) use ($fields, $keys) {
        return $fields($r, array_merge($keys, ['stream']));
    }, $rows)));
}
